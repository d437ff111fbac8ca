// Stand-in for the Betwine band SDK (cc.imlab.ble, a vendor jar no registry serves), written from the project's
// only caller devices/betwine/BetwineHelper: the members it calls and the broadcasts it listens to. A plain stand-in:
// it finds bonded Bluetooth devices named like a Betwine band and reports them and the connection by broadcast; it
// speaks no band protocol.
package cc.imlab.ble.bleapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;

import cc.imlab.ble.betwine.app.BTBetwineAppInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The connection manager's binder. A scan broadcasts START_SCAN, then STOP_SCAN with the bonded devices whose name
 * contains "betwine" (any case); connecting to an address broadcasts CONNECTING and CONNECTED and makes the band's
 * interface available. Broadcasts go to the app's own package.
 */
public class BetwineCMBinder extends Binder {

    private final Context mContext;
    private BTBetwineAppInterface mConnected;

    BetwineCMBinder(Context context) {
        mContext = context;
    }

    public void scanForPeripheralsWithType(BetwineCMDefines.DeviceType type) {
        send(new Intent(BetwineCMDefines.ACTION_CM_START_SCAN));
        List<String> names = new ArrayList<>();
        List<String> addresses = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                String name = device.getName();
                if (name != null && name.toLowerCase().contains("betwine")) {
                    names.add(name);
                    addresses.add(device.getAddress());
                }
            }
        }
        send(new Intent(BetwineCMDefines.ACTION_CM_STOP_SCAN)
                .putExtra(BetwineCMDefines.EXTRA_CHOICE_LIST, names.toArray(new String[0]))
                .putExtra(BetwineCMDefines.EXTRA_ADDRESS_LIST, addresses.toArray(new String[0])));
    }

    public void connectDeviceWithAddress(String address) {
        send(new Intent(BetwineCMDefines.ACTION_CM_CONNECTING));
        mConnected = new BTBetwineAppInterface(address);
        send(new Intent(BetwineCMDefines.ACTION_CM_CONNECTED));
    }

    public boolean hasPeripheralConnectedWithType(BetwineCMDefines.DeviceType type) {
        return type == BetwineCMDefines.DeviceType.BetwineApp && mConnected != null;
    }

    /** The connected band's interface (a BTBetwineAppInterface), null when none is connected. */
    public Object getInterfaceWithType(BetwineCMDefines.DeviceType type) {
        return type == BetwineCMDefines.DeviceType.BetwineApp ? mConnected : null;
    }

    void disconnect(boolean keepConnection) {
        if (mConnected != null) {
            mConnected = null;
            send(new Intent(BetwineCMDefines.ACTION_CM_DISCONENCTED)
                    .putExtra(BetwineCMDefines.EXTRA_KEEP_CONNECTION, keepConnection));
        }
    }

    private void send(Intent intent) {
        intent.setPackage(mContext.getPackageName());
        mContext.sendBroadcast(intent);
    }
}
