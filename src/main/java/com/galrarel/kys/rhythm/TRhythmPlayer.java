/*
 * Plays a Rhythm with one TimerTask per beat track, each on its own Timer thread at a fixed
 * period. The period is set once at scheduling time, which is why setSpeed restarts playback to
 * apply a new speed. Each BeatPlayer keeps the rhythm that was current when it was created, and
 * its steps run on the timer threads rather than on the caller's thread.
 */
package com.galrarel.kys.rhythm;

import com.galrarel.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Rhythm播放器，使用Timer实现播放
 */
public class TRhythmPlayer implements RhythmPlayer {
    public static final int DEFAULT_SPEED = 60;

    private int speed = DEFAULT_SPEED;
    private Rhythm currentRhythm = RhythmUtils.getRhythm(4);

    private List<BeatPlayer> playerList = new ArrayList<>();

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
        // Restarts only when the speed actually changes and playback is running.
        if(this.speed != speed){
            this.speed = speed;
            if(isStart()){
                start(currentRhythm);
            }
        }
    }

    @Override
    public int getSpeed() {
        return speed;
    }

    @Override
    public Rhythm getCurrentRhythm() {
        return currentRhythm;
    }


    private class BeatPlayer extends TimerTask {
        private final int id;
        private int count = 0;
        private boolean play = false;
        private Timer timer;
        private final Rhythm rhythm;

        BeatPlayer(int id) {
            this.id = id;
            // Each track gets a fresh Timer, and a TimerTask cannot be scheduled twice, so start
            // builds new players instead of reusing old ones.
            timer = new Timer();
            this.rhythm = currentRhythm;
        }
        public void start(){
            if(!play){
                play = true;
                Rhythm rhythm = this.rhythm;
                Beat beat = rhythm.getBeats()[id];
                float lengthRatio = 1.0f;
                if(beat.getType() == 2){
                    lengthRatio = rhythm.getLength() / beat.getLength();
                }
                // Scales a step to a fraction of a beat. Rock Groove has 8 steps and beat 4, so at
                // speed 60 each step lasts 0.5 × 60000 / 60 = 500 ms, and each two-step beat lasts
                // one second.
                float beatRatio = rhythm.getBeat() < rhythm.getLength() ? (float) rhythm.getBeat() / rhythm.getLength():1.0f;
                long delay = (long) (lengthRatio * beatRatio * 1000.0f * 60.0f / speed);// 根据speed算出延时时间
                // The first run is immediate. If the delay truncates to 0, schedule throws
                // IllegalArgumentException.
                timer.schedule(this,0,delay);
            }
        }
        public void stop(){
            if(play){
                play = false;
                // cancel ends this track's Timer thread and drops its scheduled task.
                timer.cancel();
            }
        }
        public int getId() {
            return id;
        }
        public boolean isPlay() {
            return play;
        }

        @Override
        public void run() {
            if(play){
                Beat beat = rhythm.getBeats()[id];
                // Runs on this track's Timer thread, and count wraps through the pattern so it
                // loops.
                int val = beat.getValues()[count++ % beat.getLength()];
                if(val > 0){
                    LogUtils.i("id:"+id + ", val:"+ val + ", count=" + count);
                    SoundManager.getInstance().play(beat.getSound());
                }
            }
        }
    }



}
