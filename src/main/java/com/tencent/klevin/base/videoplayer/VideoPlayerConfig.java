/*
 * Stores a video player in a volatile static field that any thread may set.
 */
package com.tencent.klevin.base.videoplayer;

import com.tencent.klevin.ads.widget.video.KlevinVideoPlayer;

/**
 * 视频广告使用的播放器，由宿主 SDK 设置。
 */
public class VideoPlayerConfig {
    private static volatile KlevinVideoPlayer videoPlayer;

    public static void setVideoPlayer(KlevinVideoPlayer player) {
        videoPlayer = player;
    }
}
