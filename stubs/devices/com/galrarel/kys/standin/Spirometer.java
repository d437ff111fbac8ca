// Stand-in (test scope) for the classic-Bluetooth spirometer "PULMO" (VitalCapacityBluetoothActivity,
// VitalCapacityHelper, BluetoothService, BluetoothChat), already paired with the phone. It answers, over RFCOMM, the
// commands of the spirometer SDK stand-in in the frame format documented in stubs/java cn.com.contec.jar.sp10w
// DeviceCommand (AA cmd len payload sum): date, time, number of data, the records, delete.
package com.galrarel.kys.standin;

import java.util.ArrayList;
import java.util.List;

/** The spirometer with its stored records. */
public final class Spirometer extends SppPeripheral {
    private final List<int[]> records = new ArrayList<>();
    private byte[] pending = new byte[0];

    public Spirometer() {
        super("PULMO SP10W", "00:11:22:33:44:05", "0000", true);
    }

    /** Stores a measurement: when (year 2000..2255) and the FVC in millilitres. */
    public Spirometer record(int year, int month, int day, int hour, int min, int sec, int fvcMl) {
        records.add(new int[]{year - 2000, month, day, hour, min, sec, fvcMl >> 8, fvcMl & 0xFF});
        return this;
    }

    public int count() {
        return records.size();
    }

    @Override
    protected void onReceive(byte[] data) {
        byte[] all = new byte[pending.length + data.length];
        System.arraycopy(pending, 0, all, 0, pending.length);
        System.arraycopy(data, 0, all, pending.length, data.length);
        int at = 0;
        while (at + 4 <= all.length && (all[at] & 0xFF) == 0xAA) {
            int len = all[at + 2] & 0xFF;
            if (at + 4 + len > all.length) {
                break;
            }
            command(all[at + 1] & 0xFF);
            at += 4 + len;
        }
        pending = java.util.Arrays.copyOfRange(all, at, all.length);
    }

    private void command(int cmd) {
        switch (cmd) {
            case 0x01:
                send(frame(0x81, 0));
                break;
            case 0x02:
                send(frame(0x82, 0));
                break;
            case 0x03:
                send(frame(0x83, records.size() >> 8, records.size() & 0xFF));
                break;
            case 0x04:
                send(frame(0x84, records.size()));
                for (int[] r : records) {
                    send(frame(0x85, r));
                }
                break;
            case 0x05:
                records.clear();
                send(frame(0x86, 0));
                break;
            default:
                break;
        }
    }

    private static byte[] frame(int cmd, int... payload) {
        byte[] b = new byte[payload.length + 4];
        b[0] = (byte) 0xAA;
        b[1] = (byte) cmd;
        b[2] = (byte) payload.length;
        int sum = cmd + payload.length;
        for (int i = 0; i < payload.length; i++) {
            b[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        b[b.length - 1] = (byte) sum;
        return b;
    }
}
