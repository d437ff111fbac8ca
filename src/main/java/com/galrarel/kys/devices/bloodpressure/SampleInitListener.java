/*
 * No-op InitListener that BpHelper.init substitutes when callers pass null.
 */
package com.galrarel.kys.devices.bloodpressure;

public class SampleInitListener implements InitListener {
    @Override
    public void onInit(int errorCode) {
        // do nothing
    }
}
