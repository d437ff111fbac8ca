/*
 * Counts dumbbell repetitions from three-axis samples. Each onDataChanged call averages the three
 * values into one scaled signal and watches for its direction to reverse. A reversal counts as a
 * repetition when the swing between the last peak and trough exceeds sensitivity, is comparable in
 * size to the previous swing, matches the extreme type of the last count, and comes at least 500
 * ms after it. Each count calls DumbbellListener.onDumbbell with 0.
 */
package com.galrarel.kys.devices.dumbbell;

import android.hardware.SensorManager;

public class DumbbellDetector implements DataChangedListener{

    public interface DumbbellListener {
        public void onDumbbell(int stepCount);
    }

    private DumbbellListener dumbbellListener;

    private float mYOffset;
    /**
     * The history arrays are indexed by the channel k, which is 0 in onDataChanged.
     */
    private float mLastValues[] = new float[3*2];
    private float mScale[] = new float[2];

    private float mLastDirections[] = new float[3*2];
    private float mLastExtremes[][] = { new float[3*2], new float[3*2] };
    private float mLastDiff[] = new float[3*2];
    /**
     * Extreme type of the last counted reversal (0 for a minimum, 1 for a maximum), or -1 after a
     * swing was rejected.
     */
    private int mLastMatch = -1;
    /**
     * The minimum swing, in scaled units, between a peak and a trough for a reversal to be
     * considered.
     */
    private float sensitivity = 1;
    
    //两个波谷的时间差
    private long start = 0;
    /**
     * start holds the time of the last counted repetition and end the time of the current
     * candidate.
     */
    private long end = 0;

    /**
     * With h = 480, the offset is 240 and mScale[1] is -240 / MAGNETIC_FIELD_EARTH_MAX (60), that
     * is -4, so an input average of 1.0 maps to 236.
     */
    public DumbbellDetector() {
        int h = 480; // TODO: remove this constant
        mYOffset = h * 0.5f;
        mScale[0] = - (h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        mScale[1] = - (h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
    }

    /**
     * Same mapping with scaleRate in place of 480; larger values enlarge swings relative to
     * sensitivity.
     */
    public DumbbellDetector(int scaleRate) {
        float h = scaleRate;
        mYOffset = h * 0.5f;
        mScale[0] = - (h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
        mScale[1] = - (h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
    }

    @Override
    public void onDataChanged(float[] values) {
    	// Locks this object so that concurrent calls do not interleave updates to the shared
    	// history arrays.
    	synchronized (this) {
            float vSum = 0;
            // Reads values[0] to values[2], so arrays shorter than 3 throw.
            for (int i=0 ; i<3 ; i++) {
                final float v = mYOffset + values[i] * mScale[1];
                vSum += v;
            }
            int k = 0;
            float v = vSum / 3;

            float direction = (v > mLastValues[k] ? 1
                    : (v < mLastValues[k] ? -1 : 0));
            if (direction == -mLastDirections[k]) {
                // Direction changed
                int extType = (direction > 0 ? 0 : 1); // minumum or
                // maximum?
                mLastExtremes[extType][k] = mLastValues[k];
                // For example, a minimum of 230 after a maximum of 236 gives a swing of 6, which
                // passes the default sensitivity of 1.
                float diff = Math.abs(mLastExtremes[extType][k]
                        - mLastExtremes[1 - extType][k]);// 弹出的高度

                if (diff > sensitivity) {
                    // With a previous swing of 6 and a new one of 5: 5 > 4 and 6 > 1.67, so both
                    // size checks pass.
                    boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);// diff是否变大
                    boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);// 上一个波
                    // Rejects the swing when the last count was at the opposite extreme type, so
                    // counts keep landing on the same extreme type.
                    boolean isNotContra = (mLastMatch != 1 - extType);

                    if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough
                            && isNotContra) {
                        end = System.currentTimeMillis();
                        // A qualifying swing within 500 ms of the last count is dropped without
                        // resetting mLastMatch.
                        if (end - start > 500 ) {
                            if(dumbbellListener != null){
                                dumbbellListener.onDumbbell(0);
                            }
                            mLastMatch = extType;
                            start = end;
                        } 
                    } else {
                        mLastMatch = -1;
                    }
                } 
                // Updated on every reversal, including swings below sensitivity, so the next
                // comparison uses the most recent swing.
                mLastDiff[k] = diff;
            }
            mLastDirections[k] = direction;
            mLastValues[k] = v;
        }
    }


    public float getSensitivity() {
        return sensitivity;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

	public DumbbellListener getDumbbellListener() {
		return dumbbellListener;
	}

	public void setDumbbellListener(DumbbellListener dumbbellListener) {
		this.dumbbellListener = dumbbellListener;
	}
}
