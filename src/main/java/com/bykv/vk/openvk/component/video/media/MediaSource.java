package com.bykv.vk.openvk.component.video.media;

/**
 * A media source a VideoPlayer plays (setDataSource).
 */
public interface MediaSource {
}
