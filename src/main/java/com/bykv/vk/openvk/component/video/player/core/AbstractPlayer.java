/*
 * Each subclass calls a protected final notify method when its playback engine raises an event,
 * and that method hands the event to whichever listener is set at that moment, passing this player
 * as the source. The setters and notify methods share the seven listener fields and nothing else,
 * so the order in which listeners are set or cleared does not matter. notifyInfo and notifyError
 * hand the listener's boolean back to the subclass. setEnabled only records a flag for subclasses
 * to read.
 */
package com.bykv.vk.openvk.component.video.player.core;

import com.bytedance.sdk.openadsdk.monitor.ExceptionReporter;

/**
 * Holds the player's event listeners and dispatches callbacks to them;
 * a failing listener is reported instead of being propagated.
 */
public abstract class AbstractPlayer implements VideoPlayer {

    /**
     * Each field holds at most one listener and stays null until its setter runs. A later set
     * replaces the earlier listener, and passing null turns that event off.
     */
    private OnErrorListener errorListener;
    private OnInfoListener infoListener;
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private OnBufferingUpdateListener bufferingUpdateListener;
    private OnSeekCompleteListener seekCompleteListener;
    private OnVideoSizeChangedListener videoSizeChangedListener;
    /**
     * This flag starts false and only setEnabled writes it in this class; it is protected so that
     * subclasses can read it.
     */
    protected boolean enabled = false;

    /**
     * The listener setters are final, so subclasses cannot change how listeners are stored.
     */
    @Override
    public final void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        this.seekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public final void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener) {
        this.bufferingUpdateListener = bufferingUpdateListener;
    }

    @Override
    public final void setOnPreparedListener(OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public final void setOnInfoListener(OnInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    @Override
    public final void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.videoSizeChangedListener = onVideoSizeChangedListener;
    }

    /**
     * Clears all seven listeners at once. After this, every notify method does nothing, and
     * notifyInfo and notifyError return false until a listener is set again.
     */
    public void resetListeners() {
        seekCompleteListener = null;
        bufferingUpdateListener = null;
        completionListener = null;
        preparedListener = null;
        videoSizeChangedListener = null;
        infoListener = null;
        errorListener = null;
    }

    protected final void notifySeekComplete() {
        try {
            // The field is read once into a local, so the null check and the call use the same
            // reference even if the field is reassigned in between.
            OnSeekCompleteListener listener = seekCompleteListener;
            if (listener != null) {
                listener.onSeekComplete(this);
            }
        } catch (Throwable e) {
            // The throwable is reported with fixed arguments and then dropped, so the subclass's
            // event path continues as if the callback had returned.
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOYBrhgxs5c3lmJHrAkWvcohw==", "euw+gRG9atOtT9NUjSGsKULrPw==", "VeE5nAWlRsmwWNJNjQOlLA==", 79);
        }
    }

    protected final void notifyCompletion() {
        try {
            OnCompletionListener listener = completionListener;
            if (listener != null) {
                listener.onCompletion(this);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOYBrhgxs5c3lmJHrAkWvcohw==", "euw+gRG9atOtT9NUjSGsKULrPw==", "VeE5nAWlRsmjRdpNgBS0IVTg", 88);
        }
    }

    protected final void notifyBufferingUpdate(int percent) {
        try {
            OnBufferingUpdateListener listener = bufferingUpdateListener;
            if (listener != null) {
                // The percent value is passed through unchanged, with no range check here.
                listener.onBufferingUpdate(this, percent);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOYBrhgxs5c3lmJHrAkWvcohw==", "euw+gRG9atOtT9NUjSGsKULrPw==", "VeE5nAWlRsmiX9FbiQOpJlzbPZECqGw=", 97);
        }
    }

    protected final void notifyPrepared() {
        try {
            OnPreparedListener listener = preparedListener;
            if (listener != null) {
                listener.onPrepared(this);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOYBrhgxs5c3lmJHrAkWvcohw==", "euw+gRG9atOtT9NUjSGsKULrPw==", "VeE5nAWlRsmzT9JWrx6tOFfrOZA=", 106);
        }
    }

    /**
     * The width, height, sarNum and sarDen values are forwarded as given, in that order.
     */
    protected final void notifyVideoSizeChanged(int width, int height, int sarNum, int sarDen) {
        try {
            OnVideoSizeChangedListener listener = videoSizeChangedListener;
            if (listener != null) {
                listener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOYBrhgxs5c3lmJHrAkWvcohw==", "euw+gRG9atOtT9NUjSGsKULrPw==", "VeE5nAWlRsm2Q9NYgyKpMl7NJZQNu2zD", 118);
        }
    }

    /**
     * Returns whatever the listener returns. If no listener is set, or the listener throws, the
     * try falls through to the final return false.
     */
    protected final boolean notifyInfo(int what, int extra) {
        try {
            OnInfoListener listener = infoListener;
            if (listener != null) {
                return listener.onInfo(this, what, extra);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOYBrhgxs5c3lmJHrAkWvcohw==", "euw+gRG9atOtT9NUjSGsKULrPw==", "VeE5nAWlRsmlWMVSng==", 126);
        }
        return false;
    }

    /**
     * This works the same way as notifyInfo. A missing or throwing error listener gives false,
     * which the subclass sees the same as a listener that returned false.
     */
    protected final boolean notifyError(int what, int extra) {
        try {
            OnErrorListener listener = errorListener;
            if (listener != null) {
                return listener.onError(this, what, extra);
            }
        } catch (Throwable e) {
            ExceptionReporter.report(e, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOYBrhgxs5c3lmJHrAkWvcohw==", "euw+gRG9atOtT9NUjSGsKULrPw==", "VeE5nAWlRsmpRNFS", 135);
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
