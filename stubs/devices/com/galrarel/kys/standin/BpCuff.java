// Stand-in (test scope) for the BLE blood-pressure cuff "Bluetooth BP" (BpBluetoothActivity, BpHelper, BpService):
// GATT service FFF0, the app writes commands to FFF2, the cuff notifies its frames (see Cuff) on FFF1.
package com.galrarel.kys.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The BLE cuff. */
public final class BpCuff extends GattPeripheral {
    static final UUID SERVICE = uuid16(0xFFF0);
    static final UUID NOTIFY = uuid16(0xFFF1);
    static final UUID WRITE = uuid16(0xFFF2);

    private final Cuff cuff = new Cuff();

    public BpCuff() {
        super("Bluetooth BP", "00:11:22:33:44:01");
    }

    /** The reading the next measuring gives. */
    public BpCuff reading(int sys, int dia, int pul) {
        cuff.sys = sys;
        cuff.dia = dia;
        cuff.pul = pul;
        return this;
    }

    /** The next measuring ends with this error code. */
    public BpCuff failing(int code) {
        cuff.error = code;
        return this;
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        return Collections.singletonList(service);
    }

    @Override
    protected void onWrite(UUID uuid, byte[] value) {
        if (WRITE.equals(uuid)) {
            cuff.command(this, value, frame -> notify(NOTIFY, frame));
        }
    }
}
