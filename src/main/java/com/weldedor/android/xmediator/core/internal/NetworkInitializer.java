/*
 * Finishes start-up of one network plugin once it is ready. A plugin that is a
 * ConfigurableMediationNetwork is first added to the shared context's config source, treated as a
 * MediationRegistry. The plugin is then registered once for each plugin type it was created with.
 * Finally the network id is marked INITIALIZED in the shared status map. Because the status is
 * written last, an INITIALIZED entry means every registration above has already happened.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork;
import com.drabenex.xmediator.core.domain.mediation.MediationRegistry;
import com.drabenex.xmediator.core.domain.plugin.PluginType;

import java.util.Iterator;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

public final class NetworkInitializer extends PluginInitializer2 {

    public final PluginInitializer networkContext;

    public final Set pluginTypes;

    public final String networkId;

    public NetworkInitializer(PluginInitializer networkContext, Set pluginTypes, String networkId, CoroutineScope scope) {
        super(scope);
        this.networkContext = networkContext;
        this.pluginTypes = pluginTypes;
        this.networkId = networkId;
    }

    @Override // com.weldedor.android.xmediator.core.internal.PluginInitializer2
    public void onPluginInitialized(Object plugin) {
        ConfigurableMediationNetwork configurableMediationNetwork;
        if (plugin instanceof ConfigurableMediationNetwork) {
            configurableMediationNetwork = (ConfigurableMediationNetwork) plugin;
        } else {
            configurableMediationNetwork = null;
        }
        // The cast assumes configSource is a MediationRegistry, and a different type would throw
        // ClassCastException.
        if (configurableMediationNetwork != null) {
            ((MediationRegistry) this.networkContext.configSource).register(configurableMediationNetwork);
        }
        // An empty type set skips registration, yet the network is still marked INITIALIZED.
        Iterator iterator = this.pluginTypes.iterator();
        while (iterator.hasNext()) {
            this.networkContext.registerPlugin(plugin, (PluginType) iterator.next());
        }
        this.networkContext.initStatuses.put(this.networkId, PluginInitStatus.INITIALIZED);
    }
}
