/*
 * Plain Handler subclass with no added behaviour or state.
 */
package com.galrarel.kys.devices.bodecoder;

import android.os.Handler;

public class MyHandler extends Handler {

}
