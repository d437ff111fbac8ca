/*
 * Plays a Rhythm by giving each beat track its own BeatPlayer, which posts a message to itself
 * through the shared Handler, sounds its step and reposts with a delay worked out from speed. The
 * Handler is bound to the Looper of the thread that created the player, so every step plays on
 * that thread. start stops any running players and builds a new list; stop cancels each pending
 * message and empties the list.
 */
package com.galrarel.kys.rhythm;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.galrarel.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Rhythm播放器，使用Handler的延时发送消息机制实现
 */
public class SRhythmPlayer implements RhythmPlayer {
    public static final int DEFAULT_SPEED = 60;

    ScheduledExecutorService scheduledExecutorService;

    private int speed = DEFAULT_SPEED;
    private Rhythm currentRhythm = RhythmUtils.getRhythm(4);

    private List<BeatPlayer> playerList = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ((BeatPlayer)msg.obj).play();
        }
    };

    /**
     * rhythm播放器，使用Handler的延时发送消息机制实现
     */
    @Override
    public void start(Rhythm rhythm) {
        currentRhythm = rhythm;
        if(isStart()){
            stop();
        }
        if(currentRhythm != null){
            Beat[] beats = currentRhythm.getBeats();
            for (int i = 0; i < beats.length; i++) {
                BeatPlayer player = new BeatPlayer(i);
                playerList.add(player);
                player.start();
            }
        }
    }


    @Override
    public void stop() {
        for (BeatPlayer player : playerList) {
            if(player.isPlay()){
                player.stop();
            }
        }
        playerList.clear();
    }


    @Override
    public boolean isStart() {
        for (BeatPlayer player : playerList) {
            if(player.isPlay()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public Rhythm getCurrentRhythm() {
        return currentRhythm;
    }


    private class BeatPlayer{
        private final int id;
        private final int msgId;
        private int count = 0;
        private boolean play = false;
        BeatPlayer(int id) {
            this.id = id;
            // The message what is the track index plus 100, so removeMessages in stop cancels only
            // this track's pending step.
            this.msgId = this.id + 100;
        }
        public void start(){
            if(!play){
                play = true;
                handler.sendMessage(Message.obtain(handler, msgId, this));
            }
        }
        public void stop(){
            if(play){
                play = false;
                handler.removeMessages(msgId);
            }
        }
        private void play() {
            if(play){
                // Rhythm and speed are read again on every step, so a new speed takes effect from
                // the next step without a restart.
                Rhythm rhythm = getCurrentRhythm();
                Beat beat = rhythm.getBeats()[id];
                float ratio = 1.0f;
                if(beat.getType() == 2){
                    ratio = rhythm.getLength() / beat.getLength();
                }
                // With ratio 1, a step lasts 60000 / 60 = 1000 ms at speed 60 and 500 ms at speed
                // 120.
                long delay = (long) (ratio * 1000.0f * 60.0f / speed);// 根据speed算出延时时间
                // count goes up on every step, and the modulo wraps it so the pattern loops.
                int val = beat.getValues()[count++ % beat.getLength()];

                if(val > 0){
                    LogUtils.i("id:"+id + ", val:"+ val + ", delay=" + delay);
                    SoundManager.getInstance().play(beat.getSound());
                }
                Message message = Message.obtain(handler, msgId, this);// 发送延时消息
                handler.sendMessageDelayed(message, delay);
            }
        }

        public int getId() {
            return id;
        }

        public boolean isPlay() {
            return play;
        }
    }



}
