/*
 * Hosts a native video player inside an express ad view and repeats the last requested play action
 * whenever the player reports a load. initExpressView builds the player so its media sources pass
 * through wrapMediaSource, applies the remembered volume state, makes the player fill the view and
 * installs a video listener. playVideoWithCallback and playVideo record the requested action in
 * pendingAction, and the listener's onVideoLoad repeats that action. onVideoComplete fires the
 * stored callback, and updateVolumeState copies the player's volume back so a later
 * initExpressView applies it.
 */
package com.bytedance.sdk.openadsdk.core.expressview;

import android.content.Context;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.api.nativeAd.PAGNativeAd;
import com.bytedance.sdk.openadsdk.core.model.AdInfo2;
import com.bytedance.sdk.openadsdk.core.timing.NativeVideoView;
import com.bytedance.sdk.openadsdk.listener.callback.ItemCallback;
import com.bytedance.sdk.openadsdk.video.model.VideoModel;
import com.bytedance.sdk.openadsdk.media.player.source.MediaSource;

public class VideoExpressView extends BaseExpressView {
    /**
     * Set by playVideoWithCallback, then invoked on each completion report until it is replaced,
     * and reused when a load repeats action 3.
     */
    private ItemCallback playCallback;
    /**
     * Starts at 1 and is applied to each newly built player; updateVolumeState refreshes it from
     * the controller.
     */
    private int volumeState = 1;
    // Action to repeat once the video reports ready: 3 = play with callback, 2 = play
    private int pendingAction = -1;

    public VideoExpressView(Context context, AdInfo2 adInfo, AdSlot adSlot, boolean flag) {
        super(context, adInfo, adSlot, flag);
    }

    @Override
    protected void initExpressView() {
        // Anonymous subclass so each media source the player creates passes through this view's
        // wrapMediaSource before use.
        this.videoView = new NativeVideoView(this.adInfo, this.adSlot, this.expressType, this.expressWidth, this.expressHeight) {
            @Override
            protected MediaSource createMediaSource(int index) {
                return VideoExpressView.this.wrapMediaSource(super.createMediaSource(index));
            }
        };
        // When the controller is null, the stored volume state is not applied to this player.
        com.bytedance.sdk.openadsdk.core.video.controller.VideoController videoController = ((NativeVideoView) this.videoView).getVideoController();
        if (videoController != null) {
            videoController.setVolumeState(this.volumeState);
        }
        // -1 in both dimensions is MATCH_PARENT, so the player fills this view.
        addView(this.videoView, new ViewGroup.LayoutParams(-1, -1));
        // Re-applies a listener that was set before the player existed, so it reaches the new
        // player.
        if (this.expressInteractionListener != null) {
            setExpressInteractionListener(this.expressInteractionListener);
        }
        if (this.videoView != null) {
            ((NativeVideoView) this.videoView).setVideoAdListener(new com.bytedance.sdk.openadsdk.listener.video.VideoAdListener() {
                @Override
                public void onVideoPause(PAGNativeAd ad) {
                }

                @Override
                public void onVideoLoad(PAGNativeAd ad) {
                    // Repeating playVideoWithCallback sets pendingAction to 3 again, so every
                    // later load repeats it with the same callback.
                    if (VideoExpressView.this.pendingAction == 3) {
                        VideoExpressView.this.playVideoWithCallback(VideoExpressView.this.playCallback);
                    } else if (VideoExpressView.this.pendingAction == 2) {
                        VideoExpressView.this.playVideo();
                    }
                }

                @Override
                public void onVideoComplete(PAGNativeAd ad) {
                    if (VideoExpressView.this.playCallback != null) {
                        VideoExpressView.this.playCallback.onCallback();
                    }
                }

                @Override
                public void onVideoError(int code, int extra) {
                }
            });
        }
    }

    public VideoModel getVideoModel() {
        if (this.videoView != null) {
            return ((NativeVideoView) this.videoView).getVideoModel();
        }
        return null;
    }

    @Override
    public void updateVolumeState() {
        if (this.videoView instanceof NativeVideoView) {
            com.bytedance.sdk.openadsdk.core.video.controller.VideoController videoController = ((NativeVideoView) this.videoView).getVideoController();
            if (videoController != null) {
                // Saved before the base method runs, so the next player built by initExpressView
                // keeps this level.
                this.volumeState = videoController.getVolumeState();
            }
        }
        super.updateVolumeState();
    }

    public void playVideoWithCallback(ItemCallback itemCallback) {
        // When no player has been built, the callback and pending action stay unchanged.
        if (this.videoView != null) {
            ((NativeVideoView) this.videoView).startVideo();
            this.playCallback = itemCallback;
            this.pendingAction = 3;
        }
    }

    public void playVideo() {
        // Uses resumeVideo rather than startVideo, and sets pendingAction to 2 so a later load
        // resumes again.
        if (this.videoView != null) {
            ((NativeVideoView) this.videoView).resumeVideo();
            this.pendingAction = 2;
        }
    }

    public void pauseVideo() {
        // Leaves pendingAction unchanged, so a later load can still restart playback.
        if (this.videoView != null) {
            ((NativeVideoView) this.videoView).pauseVideo();
        }
    }
}
