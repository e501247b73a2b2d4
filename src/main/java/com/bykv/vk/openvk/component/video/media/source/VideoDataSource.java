package com.bykv.vk.openvk.component.video.media.source;

/**
 * A video data source a VideoPlayer reads from (setDataSource).
 */
public interface VideoDataSource {
}
