// Stand-in (test scope) for the BLE glucose meter "Sinocare" (BloodGlucoseBluetoothActivity, BluetoothLeService):
// GATT service FFE0 with FFE1 (notify, write). Its frames, as BluetoothLeService reads them (hex text split at spaces):
//   53 4E len 00 00 03 c1 c2 sum               a strip is in: start testing (calibration code C<c1><c2>)
//   53 4E len 00 00 04 yy MM dd HH mm vH vL sum  the result, v = mmol/L x 10
package com.galrarel.kys.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The BLE glucose meter: the user tests with it once it is connected. */
public final class GlucoseMeter extends GattPeripheral {
    static final UUID SERVICE = uuid16(0xFFE0);
    static final UUID DATA = uuid16(0xFFE1);

    public GlucoseMeter() {
        super("Sinocare", "00:11:22:33:44:04");
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(DATA, BluetoothGattCharacteristic.PROPERTY_NOTIFY
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        return Collections.singletonList(service);
    }

    private double onConnect;

    /** The user tests (mmol/L) a few seconds after each connection. */
    public GlucoseMeter testOnConnect(double mmol) {
        onConnect = mmol;
        return this;
    }

    @Override
    protected void onConnected() {
        if (onConnect > 0) {
            later(3000, () -> test(onConnect));
        }
    }

    @Override
    protected void onWrite(UUID uuid, byte[] value) {
    }

    /** A strip goes in, then the blood: the meter reports the start and then the result (mmol/L). */
    public void test(double mmol) {
        notify(DATA, frame(0x03, 0x01, 0x07));
        Calendar now = Calendar.getInstance();
        int v = (int) Math.round(mmol * 10);
        later(1000, () -> notify(DATA, frame(0x04, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH), now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), v >> 8, v & 0xFF)));
    }

    private static byte[] frame(int cmd, int... payload) {
        byte[] b = new byte[payload.length + 7];
        b[0] = 0x53;
        b[1] = 0x4E;
        b[2] = (byte) (payload.length + 4);
        b[5] = (byte) cmd;
        int sum = 0;
        for (int i = 0; i < payload.length; i++) {
            b[6 + i] = (byte) payload[i];
        }
        for (int i = 2; i < b.length - 1; i++) {
            sum += b[i] & 0xFF;
        }
        b[b.length - 1] = (byte) sum;
        return b;
    }
}
