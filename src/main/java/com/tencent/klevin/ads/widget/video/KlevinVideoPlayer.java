package com.tencent.klevin.ads.widget.video;

/**
 * 视频广告的播放器，初始化时交给 VideoPlayerConfig。
 */
public class KlevinVideoPlayer {
}
