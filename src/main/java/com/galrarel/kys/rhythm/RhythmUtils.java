/*
 * Builds Rhythm models of two kinds: two-track click patterns generated from a step count and a
 * beat size, and five fixed drum patterns held in a shared pool. getRhythm(level) turns a level
 * into a step count and passes it to the three-argument form, which writes the values of both
 * tracks. The preset ids count down from Integer.MAX_VALUE in pool order, so getRhythmById can map
 * an id back to its pool entry.
 */
package com.galrarel.kys.rhythm;

import android.support.annotation.NonNull;

import java.util.Random;

/**
 * 节奏工具类
 */
public class RhythmUtils {
    /**
     * Entry i carries id Integer.MAX_VALUE - i, so this order must match the ids set in the preset
     * builders.
     */
    private static Rhythm[] randomPool = {getRockGroove(),getBossaNova(),getSwing(),getFunkyDrummer(),getBlues()};
    /**
     * 根据节奏的长度返回一个节奏模型
     */
    public static Rhythm getRhythm(int level){
        // Below 1 gives 2, 1 to 8 are doubled (4 gives 8), 9 to 18 pass through, and anything
        // above 18 is capped at 18. Length and beat are then equal, so only step 0 gets the high
        // sound.
        if(level < 1){
            level = 2;
        }else if(level <= 8){
            level *= 2;
        }else if(level > 18){
            level = 18;
        }
        return getRhythm(level,level);
    }

    /**
     * 返回一个简单的节奏，由tick和tock组成，每一拍都有固定的节奏
     * @param length 节奏的拍子数量，如4/4中length是4，8/6中length是8
     * @param beat 节奏的大拍数量，如4/4中beat是4
     * @return 返回一个节奏
     */
    @NonNull
    public static Rhythm getRhythm(int length, int beat) {
        return getRhythm(length,beat,new SimpleSound("", SoundManager.TICK,SoundManager.TOCK));
    }


    /**
     * 返回一个简单的节奏，由高音和低音组成，每一拍都有固定的节奏
     * @param length 节奏的拍子数量，如4/4中length是4，8/6中length是8
     * @param beat 节奏的大拍数量，如4/4中beat是4
     * @return Rhythm
     */
    @NonNull
    public static Rhythm getRhythm(int length, int beat, SimpleSound sound) {
        Rhythm rhythm = new Rhythm();

        rhythm.setLength(length);
        rhythm.setBeat(beat);

        // beat must be nonzero, or i % beat throws ArithmeticException. Steps that start a beat go
        // to the high track and the rest to the low one: length 8 and beat 4 give 1,0,0,0,1,0,0,0
        // and its complement.
        int[] downbeats = new int[length];
        int[] upbeats = new int[length];

        for (int i = 0; i < length; i++) {
            downbeats[i] = i % beat == 0?1:0;
            upbeats[i] = i % beat == 0?0:1;
        }

        Beat[] beats = rhythm.getBeats();

        beats[0].setSound(sound.getHigh());
        beats[0].setValues(downbeats);
        beats[1].setSound(sound.getLow());
        beats[1].setValues(upbeats);

        return rhythm;
    }
    /**
     * Returns the pooled object itself, so changes a caller makes to it show up in later picks of
     * the same preset.
     */
    public static Rhythm random(){
        Random random = new Random();
        int index = random.nextInt(randomPool.length);
        return randomPool[index];
    }
    public static Rhythm getRhythmById(int rhythmId) {
        // Preset ids give i from 0 to 4, while ids from 0 up to Integer.MAX_VALUE - 5 give a large
        // i and take the generated branch.
        int i = Integer.MAX_VALUE - rhythmId;
        if(i < randomPool.length){
            return randomPool[i];
        }else {
            // Id 20 gives level 4 and an 8-step rhythm; id 16 gives level 0 and so a 2-step one.
            return getRhythm(rhythmId % 16);
        }
    }
    public static Rhythm getRockGroove(){
        Rhythm rhythm = new Rhythm();
        // Pool index 0: eight steps, with the kick on steps 0, 4 and 5 and the snare on 2 and 6.
        rhythm.setId(Integer.MAX_VALUE);
        rhythm.setLength(8);
        rhythm.setBeat(4);
        rhythm.setTitle("Rock Groove");
        Beat[] beats = rhythm.getBeats();
        beats[0].setSound(SoundManager.HIHAT_CLOSED);
        beats[0].setValues(new int[]{1,1,1,1,1,1,1,1});
        beats[1].setSound(SoundManager.KICK);
        beats[1].setValues(new int[]{1,0,0,0,1,1,0,0});
        beats[2].setSound(SoundManager.SNARE);
        beats[2].setValues(new int[]{0,0,1,0,0,0,1,0});
        return rhythm;
    }
    public static Rhythm getBossaNova(){
        Rhythm rhythm = new Rhythm();
        rhythm.setId(Integer.MAX_VALUE-1);
        rhythm.setLength(16);
        rhythm.setBeat(8);
        rhythm.setTitle("Bossa Nova");
        Beat[] beats = rhythm.getBeats();
        beats[0].setSound(SoundManager.HIHAT_CLOSED);
        beats[0].setValues(new int[]{1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1});
        beats[1].setSound(SoundManager.HIHAT_PEDAL);
        beats[1].setValues(new int[]{0,0,0,1,0,0,0,1,0,0,0,1,0,0,0,1});
        beats[2].setSound(SoundManager.KICK);
        beats[2].setValues(new int[]{1,0,0,1,1,0,0,1,1,0,0,1,1,0,0,1});
        beats[3].setSound(SoundManager.SNARE_CLICK);
        beats[3].setValues(new int[]{0,0,1,0,0,1,0,0,1,0,1,0,0,1,0,0});
        return rhythm;
    }
    public static Rhythm getSwing(){
        Rhythm rhythm = new Rhythm();
        rhythm.setId(Integer.MAX_VALUE-2);
        rhythm.setLength(12);
        rhythm.setBeat(4);
        rhythm.setTitle("Swing");
        Beat[] beats = rhythm.getBeats();
        beats[0].setSound(SoundManager.RIDE);
        beats[0].setValues(new int[]{1,0,0,1,0,1,1,0,0,1,0,1});
        beats[1].setSound(SoundManager.HIHAT_PEDAL);
        beats[1].setValues(new int[]{0,0,0,1,0,0,0,1,0,1,0,0});
        return rhythm;
    }
    public static Rhythm getFunkyDrummer(){
        Rhythm rhythm = new Rhythm();
        // The open hi-hat hits on steps 5 and 13 fill exactly the gaps in the closed hi-hat track.
        rhythm.setId(Integer.MAX_VALUE-3);
        rhythm.setLength(16);
        rhythm.setBeat(4);
        rhythm.setTitle("Funky drummer");
        Beat[] beats = rhythm.getBeats();
        beats[0].setSound(SoundManager.HIHAT_CLOSED);
        beats[0].setValues(new int[]{1,1,1,1,1,0,1,1,1,1,1,1,1,0,1,1});
        beats[1].setSound(SoundManager.HIHAT_OPEN);
        beats[1].setValues(new int[]{0,0,0,0,0,1,0,0,0,0,0,0,0,1,0,0});
        beats[2].setSound(SoundManager.KICK);
        beats[2].setValues(new int[]{1,0,1,0,0,0,0,0,0,0,1,0,0,1,0,0});
        beats[3].setSound(SoundManager.SNARE);
        beats[3].setValues(new int[]{0,0,0,0,1,0,0,1,0,1,0,1,1,0,0,1});
        return rhythm;
    }
    public static Rhythm getBlues(){
        Rhythm rhythm = new Rhythm();
        rhythm.setId(Integer.MAX_VALUE-4);
        rhythm.setLength(12);
        rhythm.setBeat(4);
        rhythm.setTitle("Blues");
        Beat[] beats = rhythm.getBeats();
        beats[0].setSound(SoundManager.HIHAT_CLOSED);
        beats[0].setValues(new int[]{1,0,1,1,0,1,1,0,1,1,0,1});
        beats[1].setSound(SoundManager.KICK);
        beats[1].setValues(new int[]{1,0,0,0,0,1,1,0,0,0,0,0});
        beats[2].setSound(SoundManager.SNARE);
        beats[2].setValues(new int[]{0,0,0,1,0,0,0,0,0,1,0,0});
        return rhythm;
    }
}
