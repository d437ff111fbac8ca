// Stand-in for the gym equipment (test scope): a weight-stack machine with two BLE sensors that advertise, through
// Robolectric's Bluetooth shadows (every running LE scan), the manufacturer data com.yk.sport.Bussiness reads:
// 0x12, the device type (6 repetition counter, 7 weight pin), time stamp, serial number, key index, then from byte 7
// the payload encoded with the protocol's key table (com.yk.sport.utils.AppConstant) in the way the key index picks.
// Its QR code (qrText) names the gym and the indoor device of the server stand-in's GymEndpoints.
package com.galrarel.kys.stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;

import com.galrarel.kys.server.GymEndpoints;
import com.yk.sport.utils.AppConstant;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class GymEquipmentDevice {

    /** time between two repetitions (real time, which the app's state machine reads) */
    public static final long REPETITION_MILLIS = 300;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice counter;
    private final BluetoothDevice weightPin;
    private int count;
    private int plate = 1;
    private int serial;

    /** Switches the phone's Bluetooth LE on and puts the machine in reach. */
    public GymEquipmentDevice(Context context) {
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        counter = adapter.getRemoteDevice("C0:00:00:00:20:06");
        weightPin = adapter.getRemoteDevice("C0:00:00:00:20:07");
    }

    /** The text of the QR code on the machine: gym address and indoor device id between "M"s after "=". */
    public String qrText() {
        return "http://qr.fitness.example/d?c=YKM" + GymEndpoints.GYM_ADDR + "M" + GymEndpoints.DEVICE_ID + "M2";
    }

    /** Whether the app is scanning (waits up to the given time). */
    public boolean waitForScan(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (shadowOf(adapter).getLeScanCallbacks().isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep(20);
        }
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    /** Moves the pin to plate 1 or 2 (GymEndpoints.WEIGHTS) and advertises it. */
    public void selectPlate(int plate) {
        this.plate = plate;
        advertise(weightPin, payload(7, GymEndpoints.WEIGHT_STICK, new byte[]{(byte) plate}));
    }

    /**
     * Advertises the machine at rest (pin and count), then does the repetitions, one every REPETITION_MILLIS:
     * each raises the count and advertises pin and count.
     */
    public void lift(int repetitions) {
        advertiseState();
        for (int i = 0; i < repetitions; i++) {
            sleep(REPETITION_MILLIS);
            count++;
            advertiseState();
        }
    }

    private void advertiseState() {
        selectPlate(plate);
        // count (int16 LE), time unit (0.1 s), max force (0.01 N, int16 LE), max speed (0.01 m/s), range (int16 LE)
        int force = 12000;
        advertise(counter, payload(6, GymEndpoints.COUNTER_STICK, new byte[]{(byte) count, (byte) (count >> 8), 15,
                (byte) force, (byte) (force >> 8), (byte) 150, 40, 0}));
        ShadowLooper.idleMainLooper(REPETITION_MILLIS, TimeUnit.MILLISECONDS);
    }

    private void advertise(BluetoothDevice device, byte[] manufacturerData) {
        byte[] record = new byte[3 + 2 + manufacturerData.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (manufacturerData.length + 1);
        record[4] = (byte) 0xFF;
        System.arraycopy(manufacturerData, 0, record, 5, manufacturerData.length);
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
    }

    /** The manufacturer data of a sensor (device types over 5): header, then the encoded payload from byte 7. */
    private byte[] payload(int deviceType, String hexId, byte[] values) {
        serial++;
        int keyIndex = serial % 255;              // 0xFF would mean "not encoded"
        byte[] p = new byte[17 + values.length];
        p[0] = 0x12;
        p[1] = (byte) deviceType;
        p[2] = (byte) serial;                     // time stamp (LE)
        p[3] = (byte) (serial >> 8);
        p[4] = (byte) serial;                     // serial number (LE)
        p[5] = (byte) (serial >> 8);
        p[6] = (byte) keyIndex;
        p[7] = 1;                                 // advert type
        p[8] = 1;                                 // firmware
        for (int i = 0; i < 6; i++) {             // id bytes, last first
            p[14 - i] = (byte) Integer.parseInt(hexId.substring(2 * i, 2 * i + 2), 16);
        }
        p[15] = -60;                              // rssi at 1 m
        p[16] = 1;                                // status
        System.arraycopy(values, 0, p, 17, values.length);
        return encode(p, 7, keyIndex);
    }

    /** Encodes from offset the way WifiSportDataBean decodes, by the key index's mode (index % 5). */
    static byte[] encode(byte[] p, int offset, int k) {
        byte[] d = p.clone();
        byte[] ss = AppConstant.SSKeys[(k / 5) % 50];
        for (int i = offset; i < p.length; i++) {
            int j = (i - offset) % 8;
            switch (k % 5) {
                case 0:
                    d[i] = (byte) (p[i] ^ k ^ AppConstant.KEYS[j]);
                    break;
                case 1:
                    d[i] = (byte) (p[i] ^ ss[j]);
                    break;
                case 2:
                    d[i] = (byte) (p[i] ^ (i == offset ? k ^ AppConstant.KEYS[0] : d[i - 1] ^ AppConstant.KEYS[j]));
                    break;
                case 3:
                    d[i] = (byte) (p[i] ^ ss[j] ^ (i == offset ? k : d[i - 1]));
                    break;
                default:
                    d[i] = (byte) ((p[i] + AppConstant.KEYS[j]) ^ k);
                    break;
            }
        }
        return d;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
