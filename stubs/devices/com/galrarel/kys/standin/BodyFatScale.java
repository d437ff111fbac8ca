// Stand-in (test scope) for the BLE body-composition scale "BLESPP" (BodyFatBluetooth2Activity, bodecoder Device and
// Testing): GATT service FFF0, the app writes to FFF6, the scale notifies on FFF9 in 20-byte packets.
//   host:  01 00 len cmd params sum      (sum: low byte of the sum of the bytes before it)
//   scale: 04 lenH lenL payload status sum
// Its part of Testing's steps: 0x31 device info -> status 01 + info; 0x12 user info -> 01, then 11 (about to weigh),
// 12 (weighing), 10 + live weight, 03 (steady), 13 + weight; 0x2C electrodes -> 01; 0x05 BIA -> 16, then 14 + the
// results (63 bytes: fat, water, muscle, visceral, BMI, BMR, bone, weight at offsets 14..29, score 32, body age 34,
// balance ratios 57..62). The BMI comes from the height the app sent (bytes 10..11, low byte first, in mm).
package com.galrarel.kys.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The BLE body-composition scale. */
public final class BodyFatScale extends GattPeripheral {
    static final UUID SERVICE = uuid16(0xFFF0);
    static final UUID WRITE = uuid16(0xFFF6);
    static final UUID NOTIFY = uuid16(0xFFF9);

    /** What the scale measures (tenths, BMR in kcal). */
    public int weight = 666;
    public int fat = 225;
    public int water = 551;
    public int muscle = 402;
    public int visceral = 70;
    public int bmr = 1550;
    public int bone = 29;
    private int heightMm = 1700;

    public BodyFatScale() {
        super("BLESPP", "00:11:22:33:44:03");
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        service.addCharacteristic(characteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY));
        return Collections.singletonList(service);
    }

    @Override
    protected void onWrite(UUID uuid, byte[] value) {
        if (!WRITE.equals(uuid) || value.length < 5 || value[0] != 0x01) {
            return;
        }
        switch (value[3] & 0xFF) {
            case 0x31:
                byte[] info = new byte[40];
                info[0] = 124;
                info[1] = 6;
                info[2] = 1;
                byte[] model = "BLESPP-01 ".getBytes();
                System.arraycopy(model, 0, info, 10, 10);
                answer(0, info, 0x01);
                break;
            case 0x12:
                if (value.length > 11) {
                    heightMm = (value[10] & 0xFF) | (value[11] & 0xFF) << 8;
                }
                answer(0, null, 0x01);
                answer(800, null, 0x11);
                answer(1600, null, 0x12);
                answer(2400, word(weight - 12), 0x10);
                answer(3200, word(weight), 0x10);
                answer(4000, null, 0x03);
                answer(4800, word(weight), 0x13);
                break;
            case 0x2C:
                answer(0, null, 0x01);
                break;
            case 0x05:
                answer(0, null, 0x16);
                answer(2000, results(), 0x14);
                break;
            default:
                break;
        }
    }

    private byte[] results() {
        byte[] r = new byte[63];
        double m = heightMm / 1000.0;
        put(r, 14, fat);
        put(r, 16, water);
        put(r, 18, muscle);
        put(r, 20, visceral);
        put(r, 22, (int) Math.round(weight / 10.0 / (m * m) * 10));
        put(r, 24, bmr);
        put(r, 26, bone);
        put(r, 28, weight);
        put(r, 32, 820);
        put(r, 34, 300);
        put(r, 57, 1000);
        put(r, 59, 1000);
        put(r, 61, 1000);
        return r;
    }

    private static void put(byte[] b, int at, int value) {
        b[at] = (byte) (value >> 8);
        b[at + 1] = (byte) value;
    }

    private static byte[] word(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** Sends 04 lenH lenL payload status sum after ms, in 20-byte notifications. */
    private void answer(long ms, byte[] payload, int status) {
        int n = payload == null ? 0 : payload.length;
        byte[] frame = new byte[n + 5];
        frame[0] = 0x04;
        frame[1] = (byte) (n >> 8);
        frame[2] = (byte) n;
        if (n > 0) {
            System.arraycopy(payload, 0, frame, 3, n);
        }
        frame[n + 3] = (byte) status;
        int sum = 0;
        for (int i = 0; i < n + 4; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[n + 4] = (byte) sum;
        later(ms, () -> {
            for (int at = 0; at < frame.length; at += 20) {
                notify(NOTIFY, java.util.Arrays.copyOfRange(frame, at, Math.min(frame.length, at + 20)));
            }
        });
    }
}
