/*
 * Plays a rhythm by running one self-rescheduling player per beat on a shared Handler. start
 * replaces the current rhythm, stops running players and starts a new player for each beat. Each
 * player sounds its current step when the step value is positive, then posts itself again after
 * one step length derived from speed. stop and setSpeed halt players by removing their pending
 * messages.
 */
package com.galrarel.kys.rhythm;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.galrarel.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class HRhythmPlayer implements RhythmPlayer {

    public static final int DEFAULT_SPEED = 60;
    private int speed = DEFAULT_SPEED;
    private Rhythm currentRhythm;

    private List<BeatPlayer> playerList = new ArrayList<>();

    public HRhythmPlayer() {
        currentRhythm = RhythmUtils.getRhythm(4);
    }

    /**
     * Built with the no-argument constructor, so it uses the Looper of the creating thread, and
     * every beat plays on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            BeatPlayer player = (BeatPlayer) msg.obj;
            player.play();
        }
    };

    private class BeatPlayer {

        private final int id;
        private final int msgId;
        private int count = 0;
        private long tick = 0;
        private boolean play = false;

        BeatPlayer(int id) {
            this.id = id;
            // The offset id is used as the message's what, so stop removes only this player's
            // pending messages.
            this.msgId = id + 100;
        }

        public void start() {
            if (!play) {
                tick = SystemClock.uptimeMillis();
                play = true;
                Message msg = Message.obtain(handler, msgId, this);
                // The first step plays immediately; later steps are posted with a delay.
                handler.sendMessage(msg);
            }
        }

        public void stop() {
            if (play) {
                play = false;
                handler.removeMessages(msgId);
            }
        }

        private void play() {
            if (play) {
                Rhythm rhythm = getCurrentRhythm();
                Beat beat = rhythm.getBeats()[id];
                float ratio = 1f;
                if (beat.getType() == 2) {
                    ratio = rhythm.getLength() / beat.getLength();
                }
                // Step length in ms: at speed 60 with ratio 1 this is 1000. A type-2 beat is
                // stretched by rhythm length over beat length; for example, 4 over 2 gives 2000.
                final long length = (long) (ratio * 1000 * 60f / speed);
                long now = SystemClock.uptimeMillis();
                // Corrects for drift: if a step fired 1010 ms after its tick with length 1000, the
                // next delay is 1000 - 10 = 990.
                long delay = count == 0 ? length : length - (now - tick - length);
                tick = now;

                // count cycles through the beat's values; with length 4, the steps read index 0,
                // 1, 2, 3, 0 and so on. Values of zero or below are silent.
                int v = beat.getValues()[count++ % beat.getLength()];
                if (v > 0) {
                    LogUtils.i("id:" + id + ", val:" + v + ", delay=" + delay);
                    SoundManager.getInstance().play(beat.getSound());
                }
                Message msg = Message.obtain(handler, msgId, this);
                handler.sendMessageDelayed(msg, delay);
            }
        }

        public int getId() {
            return id;
        }

        public boolean isPlay() {
            return play;
        }
    }

    @Override
    public void start(Rhythm rhythm) {

        currentRhythm = rhythm;

        // stop also clears playerList, so only the new players remain.
        if (isStart()) {
            stop();
        }

        if (currentRhythm != null) {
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
            if (player.isPlay()) {
                player.stop();
            }
        }
        playerList.clear();
    }

    @Override
    public boolean isStart() {
        for (BeatPlayer player : playerList) {
            if (player.isPlay()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setSpeed(int speed) {
        for (BeatPlayer player : playerList) {
            if (player.isPlay()) {
                player.stop();
            }
        }
        // play reads the new speed when it computes the step length.
        this.speed = speed;
    }

    @Override
    public int getSpeed() {
        return this.speed;
    }

    @Override
    public Rhythm getCurrentRhythm() {
        return currentRhythm;
    }
}
