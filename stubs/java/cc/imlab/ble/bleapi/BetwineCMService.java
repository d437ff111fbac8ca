// Stand-in for the Betwine band SDK (cc.imlab.ble, a vendor jar no registry serves), written from the project's
// only caller devices/betwine/BetwineHelper: the members it calls and the broadcasts it listens to. A plain stand-in:
// it finds bonded Bluetooth devices named like a Betwine band and reports them and the connection by broadcast; it
// speaks no band protocol.
package cc.imlab.ble.bleapi;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The connection manager service; binding gives a BetwineCMBinder. */
public class BetwineCMService extends Service {

    private BetwineCMBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new BetwineCMBinder(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        mBinder.disconnect(false);
        super.onDestroy();
    }
}
