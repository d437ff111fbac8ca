/*
 * Loads the drum and click samples into a SoundPool and plays them by the int constants that
 * rhythms store as their sounds. The static list offers three high/low click pairs for generated
 * rhythms. init must be called with a Context before play makes any sound, because the id map
 * stays empty until then.
 */
package com.galrarel.kys.rhythm;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.galrarel.kys.R;

import java.util.ArrayList;
import java.util.List;

public class SoundManager {
    private static SoundManager instance;
    /**
     * The list is shared and getSimpleSoundList returns it as is, so a caller that adds to it
     * changes the choices every other caller sees.
     */
    private static List<SimpleSound> simpleSoundList = new ArrayList<>();

    static {
        simpleSoundList.add(new SimpleSound("节奏1", SoundManager.TICK, SoundManager.TOCK));
        simpleSoundList.add(new SimpleSound("节奏2", SoundManager.TICK6, SoundManager.TOCK6));
        simpleSoundList.add(new SimpleSound("节奏3", SoundManager.TICK7, SoundManager.TOCK7));
    }
    public static List<SimpleSound> getSimpleSoundList() {
        return simpleSoundList;
    }
    public static SoundManager getInstance(){
        // The instance is created lazily on first use, and init still has to be called on it
        // separately.
        if(instance == null){
            instance = new SoundManager();
        }
        return instance;
    }

    public static final int BONGO_LOW = 1;
    public static final int BONGO_MID = 2;
    public static final int BONGO_OPEN = 3;
    public static final int HIHAT_CLOSED = 4;
    public static final int HIHAT_OPEN = 5;
    public static final int HIHAT_PEDAL = 6;
    public static final int KICK = 7;
    public static final int RIDE = 8;
    public static final int SNARE = 9;
    public static final int SNARE_CLICK = 10;
    public static final int TICK = 11;
    public static final int TOCK = 12;
    public static final int TICK1 = 13;
    public static final int TOCK1 = 14;
    public static final int TICK2 = 15;
    public static final int TOCK2 = 16;
    public static final int TICK3 = 17;
    public static final int TOCK3 = 18;
    public static final int TICK4 = 19;
    public static final int TOCK4 = 20;
    public static final int TICK5 = 21;
    public static final int TOCK5 = 22;
    public static final int TICK6 = 23;
    public static final int TOCK6 = 24;
    public static final int TICK7 = 25;
    public static final int TOCK7 = 26;

    private SoundPool soundPool;
    private SparseIntArray soundIdMap;

    /**
     * Each row pairs a sound constant with its raw resource; init loads every row, and a constant
     * that has no row never plays.
     */
    private int[][] soundArray = {
            {BONGO_LOW, R.raw.bongo_low},
            {BONGO_MID, R.raw.bongo_mid},
            {BONGO_OPEN, R.raw.bongo_open},
            {HIHAT_CLOSED, R.raw.hihat_closed},
            {HIHAT_OPEN, R.raw.hihat_open},
            {HIHAT_PEDAL, R.raw.hihat_pedal},
            {KICK, R.raw.kick},
            {RIDE, R.raw.ride},
            {SNARE, R.raw.snare},
            {SNARE_CLICK, R.raw.snare_click},

            {TICK, R.raw.tick},
            {TOCK, R.raw.tock},
            {TICK1, R.raw.tick1},
            {TOCK1, R.raw.tock1},
            {TICK2, R.raw.tick2},
            {TOCK2, R.raw.tock2},
            {TICK3, R.raw.tick3},
            {TOCK3, R.raw.tock3},
            {TICK4, R.raw.tick4},
            {TOCK4, R.raw.tock4},
            {TICK5, R.raw.tick5},
            {TOCK5, R.raw.tock5},
            {TICK6, R.raw.tick6},
            {TOCK6, R.raw.tock6},
            {TICK7, R.raw.tick7},
            {TOCK7, R.raw.tock7},
    };

    public SoundManager(){
        // At most 20 streams play at once on the music stream.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        soundIdMap = new SparseIntArray();
    }
    public void init(Context context){
        for (int[] ints : soundArray) {
            // load returns the pool's sound id, which is stored under the constant so that play
            // can look it up.
            soundIdMap.put(ints[0],soundPool.load(context,ints[1],1));
        }
    }
    public void play(int sound){
        // SparseIntArray.get returns 0 for an absent key, so unknown constants, and any call made
        // before init, are skipped.
        int soundId = soundIdMap.get(sound);
        if(soundId > 0){
            // Plays at full volume on both channels, with priority 0, no loop and normal rate.
            soundPool.play(soundId,1, 1, 0, 0, 1);
        }
    }
}
