/*
 * Registers a measurement plugin. An object that is not an MMPService is logged as a warning and
 * dropped. Otherwise its attribution callback is wired to write incoming data into the user's
 * custom properties, and the plugin is then registered with the plugin provider under type MMP and
 * logged. Attribution data is applied only while the attribution-tracking toggle is on, and the
 * toggle is checked on each callback. All log text is built inside lambdas handed to the logger.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.domain.plugin.MMPService;
import com.drabenex.xmediator.core.domain.plugin.PluginServiceProvider;
import com.drabenex.xmediator.core.domain.plugin.PluginType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MmpPluginRegistrar {
	public final UserPropertiesHolder userPropertiesService;
	public final StatsCallback config;

	public MmpPluginRegistrar(UserPropertiesHolder userPropertiesService,
			StatsCallback config) {
		super();
		this.userPropertiesService = userPropertiesService;
		this.config = config;
	}

	public static final String pluginNotMmpServiceMessage(Object plugin) {
		return "Plugin class " + plugin.getClass().getName() + " does not implement MMPService";
	}

	public final void registerMmpPlugin(Object plugin) {
		// The cast is taken only after the instanceof test, so a plugin of any other type goes to
		// the warning branch and is never registered.
		MMPService adjustPlugin = plugin instanceof MMPService ? (MMPService) plugin : null;
		if (adjustPlugin == null) {
			XMediatorLogger.INSTANCE.warning_brL6HTI(InitLogCategory.CATEGORY, new Function0() {
				@Override
				public Object invoke() {
					String message;
					message = MmpPluginRegistrar.pluginNotMmpServiceMessage(plugin);
					return message;
				}
			});
			return;
		}

		// The callback is set before the plugin is registered, so it is already in place once the
		// plugin is in the provider.
		adjustPlugin.setOnAttributionDataReceived(new Function1() {
			@Override
			public Object invoke(Object p1) {
				return onAttributionDataReceived(MmpPluginRegistrar.this, (Map) p1);
			}
		});

		// Registers the original object rather than the cast reference; both point to the same
		// plugin.
		PluginServiceProvider.INSTANCE.register$com_weldedor_android_xmediator_core(plugin, PluginType.MMP);
		XMediatorLogger.INSTANCE.info_brL6HTI(InitLogCategory.CATEGORY, new Function0() {
			@Override
			public Object invoke() {
				String message;
				message = MmpPluginRegistrar.pluginInitializedMessage(plugin, adjustPlugin);
				return message;
			}
		});
	}

	public static final Unit onAttributionDataReceived(MmpPluginRegistrar registrar, Map customProperties) {
		// The toggle is read on every callback rather than once at registration, so switching it
		// changes how later data is handled. While it is off, the data is dropped and nothing is
		// logged.
		if (!XMediatorToggles.INSTANCE.isPluginMmpTrackAttributionEnabled$com_weldedor_android_xmediator_core()) {
			return Unit.INSTANCE;
		}

		// Merges the map into the held user properties. The debug log then lists only the map's
		// keys, not its values.
		registrar.userPropertiesService.putCustomProperties(customProperties);
		XMediatorLogger.INSTANCE.debug_brL6HTI(InitLogCategory.CATEGORY, new Function0() {
			@Override
			public Object invoke() {
				String message;
				message = MmpPluginRegistrar.attributionAppliedMessage(customProperties);
				return message;
			}
		});
		return Unit.INSTANCE;
	}

	public static final String attributionAppliedMessage(Map customProperties) {
		return "Attribution data applied to user properties: " + customProperties.keySet();
	}

	public static final String pluginInitializedMessage(Object plugin, MMPService adjustPlugin) {
		// Appends the plugin's own toString after its class name, so the text depends on how the
		// plugin prints itself.
		return "MMP Plugin initialized: " + plugin.getClass().getName() + " " + adjustPlugin;
	}
}
