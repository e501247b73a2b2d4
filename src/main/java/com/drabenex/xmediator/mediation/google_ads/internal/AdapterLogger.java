/*
 * Decorates log messages with the adapter's identity before handing them to the shared
 * XMediatorLogger under this logger's tag. Each level method wraps the caller's message supplier
 * in a new supplier. That supplier prepends whichever of adapter name, label and instance ID are
 * non-null. The four methods differ only in the level they log at.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public final class AdapterLogger {
    public final String tag;
    public final String adapterName;
    public final String label;
    public final String instanceId;

    /**
     * Any of adapterName, label and instanceId may be null; a null one is simply left out of the
     * prefix.
     */
    public AdapterLogger(String tag, String adapterName, String label, String instanceId) {
        this.tag = tag;
        this.adapterName = adapterName;
        this.label = label;
        this.instanceId = instanceId;
    }

    public void debug(Function0<String> message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        String tag = this.tag;
        logger.debug_brL6HTI(
                tag,
                () -> {
                    // Example: adapterName "Google", label null, instanceId "7" and message
                    // "loaded" give "(Google) (iid:7) loaded". With all three null, the output is
                    // just the message.
                    StringBuilder sb = new StringBuilder();
                    if (this.adapterName != null) {
                        sb.append("(").append(this.adapterName).append(") ");
                    }
                    if (this.label != null) {
                        sb.append(this.label).append(" ");
                    }
                    if (this.instanceId != null) {
                        sb.append("(iid:").append(this.instanceId).append(") ");
                    }
                    // The caller's supplier is invoked last, after the prefix is written, and its
                    // result is cast to String.
                    sb.append((String) message.invoke());
                    return sb.toString();
                }
        );
    }

    /**
     * Uses the same prefix rules as debug; only the log level differs. A change to the prefix
     * format must be repeated in all four methods.
     */
    public void info(Function0<String> message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        String tag = this.tag;
        logger.info_brL6HTI(
                tag,
                () -> {
                    StringBuilder sb = new StringBuilder();
                    if (this.adapterName != null) {
                        sb.append("(").append(this.adapterName).append(") ");
                    }
                    if (this.label != null) {
                        sb.append(this.label).append(" ");
                    }
                    if (this.instanceId != null) {
                        sb.append("(iid:").append(this.instanceId).append(") ");
                    }
                    sb.append((String) message.invoke());
                    return sb.toString();
                }
        );
    }

    public void warning(Function0<String> message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        String tag = this.tag;
        logger.warning_brL6HTI(
                tag,
                () -> {
                    StringBuilder sb = new StringBuilder();
                    if (this.adapterName != null) {
                        sb.append("(").append(this.adapterName).append(") ");
                    }
                    if (this.label != null) {
                        sb.append(this.label).append(" ");
                    }
                    if (this.instanceId != null) {
                        sb.append("(iid:").append(this.instanceId).append(") ");
                    }
                    sb.append((String) message.invoke());
                    return sb.toString();
                }
        );
    }

    public void error(Function0<String> message) {
        XMediatorLogger logger = XMediatorLogger.INSTANCE;
        String tag = this.tag;
        logger.error_brL6HTI(
                tag,
                () -> {
                    StringBuilder sb = new StringBuilder();
                    if (this.adapterName != null) {
                        sb.append("(").append(this.adapterName).append(") ");
                    }
                    if (this.label != null) {
                        sb.append(this.label).append(" ");
                    }
                    if (this.instanceId != null) {
                        sb.append("(iid:").append(this.instanceId).append(") ");
                    }
                    sb.append((String) message.invoke());
                    return sb.toString();
                }
        );
    }
}
