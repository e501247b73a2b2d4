/*
 * These are the operations a video player exposes: choosing a source, preparing, starting,
 * pausing, stopping, seeking, attaching output, and reading position, duration and size. Event
 * delivery goes through seven single-method listener interfaces. Most operations declare
 * Throwable, so callers must catch broadly. Each callback receives the player that raised it, so
 * one listener object can serve several players.
 */
package com.bykv.vk.openvk.component.video.player.core;

import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.bykv.vk.openvk.component.video.media.MediaSource;

import java.io.FileDescriptor;

public interface VideoPlayer {

    void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener);

    void setOnCompletionListener(OnCompletionListener completionListener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener bufferingUpdateListener);

    void setOnPreparedListener(OnPreparedListener preparedListener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener onVideoSizeChangedListener);

    void setOnInfoListener(OnInfoListener infoListener);

    void setOnErrorListener(OnErrorListener errorListener);

    /**
     * Only the VideoDataSource overload declares no checked exception. The other three overloads
     * throw Throwable.
     */
    void setDataSource(FileDescriptor fd) throws Throwable;

    void setDataSource(String path) throws Throwable;

    void setDataSource(com.bykv.vk.openvk.component.video.media.source.VideoDataSource source);

    void setDataSource(MediaSource source) throws Throwable;

    void prepareAsync() throws Throwable;

    void start() throws Throwable;

    void stop() throws Throwable;

    void pause() throws Throwable;

    void setDisplay(SurfaceHolder sh) throws Throwable;

    void setSurface(Surface surface) throws Throwable;

    /**
     * reset and the size and playback-parameter getters declare no exception. Callers can use them
     * outside a try block.
     */
    void reset();

    void release() throws Throwable;

    void setLooping(boolean looping) throws Throwable;

    void setMuted(boolean mute) throws Throwable;

    void setKeepScreenOn(boolean keepScreenOn) throws Throwable;

    void seekTo(long timeMs, int flag) throws Throwable;

    long getCurrentPosition() throws Throwable;

    long getDuration() throws Throwable;

    int getVideoWidth();

    PlaybackParams getPlaybackParams();

    int getVideoHeight();

    /**
     * AbstractPlayer stores this value in its protected enabled field.
     */
    void setEnabled(boolean enabled);

    /**
     * AbstractPlayer's notify methods call each of these callbacks and catch any throwable from
     * it.
     */
    interface OnSeekCompleteListener {
        void onSeekComplete(VideoPlayer mp);
    }

    interface OnCompletionListener {
        void onCompletion(VideoPlayer mp);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(VideoPlayer mp, int percent);
    }

    interface OnPreparedListener {
        void onPrepared(VideoPlayer mp);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(VideoPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /**
     * The boolean returned here goes back to the implementation through
     * AbstractPlayer.notifyError. When no listener is set or the listener throws, the result is
     * false.
     */
    interface OnErrorListener {
        boolean onError(VideoPlayer mp, int what, int extra);
    }

    /**
     * The return value works the same way as onError's, through notifyInfo.
     */
    interface OnInfoListener {
        boolean onInfo(VideoPlayer mp, int what, int extra);
    }

}
