package com.galrarel.kys.rhythm;

/**
 * Playback contract for a rhythm. HRhythmPlayer implements it with one handler-driven player per
 * beat.
 */
public interface RhythmPlayer {

    /**
     * 开始播放指定节奏
     */
    void start(Rhythm rhythm);

    /**
     * 终止节奏播放
     */
    void stop();

    /**
     * 是否正在播放
     *
     * @return 是|否
     */
    boolean isStart();

    /**
     * 设置播放速度
     */
    void setSpeed(int speed);

    /**
     * 获取当前播放速度
     *
     * @return 播放速度
     */
    int getSpeed();

    /**
     * 当前播放的节奏
     *
     * @return 返回当前播放的节奏
     */
    Rhythm getCurrentRhythm();
}
