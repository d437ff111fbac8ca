// Stand-in for the Betwine band SDK (cc.imlab.ble, a vendor jar no registry serves), written from the project's
// only caller devices/betwine/BetwineHelper: the members it calls and the broadcasts it listens to. A plain stand-in:
// it finds bonded Bluetooth devices named like a Betwine band and reports them and the connection by broadcast; it
// speaks no band protocol.
package cc.imlab.ble.betwine.app;

import android.util.Log;

/** A connected Betwine band. */
public class BTBetwineAppInterface {

    private static final String TAG = "BTBetwineAppInterface";
    private final String mAddress;

    public BTBetwineAppInterface(String address) {
        mAddress = address;
    }

    /** Asks the band to vibrate to confirm the binding (the stand-in has no band to talk to: it logs the request). */
    public void sendBindingVibrate() {
        Log.i(TAG, "binding vibrate requested for " + mAddress);
    }
}
