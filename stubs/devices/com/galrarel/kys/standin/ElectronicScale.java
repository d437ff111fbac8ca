// Stand-in (test scope) for the classic-Bluetooth "Electronic Scale" the auto-pair tool connects to
// (com.dornenex.bluetoothauotpair: ScaneBluetoothService, BluetoothChatService, TimeService). Once connected it sends
// its 16-byte reading frame of the weight it is given, as BodyFatBluetoothActivity reads it in hex: CF, 3 bytes,
// weight (2 bytes, tenths), fat (2, tenths), bone (1, tenths), muscle (2, tenths), visceral fat (1),
// water (2, tenths), kcal (2).
package com.galrarel.kys.standin;

/** The classic scale. */
public final class ElectronicScale extends SppPeripheral {
    /** The weight of the next reading, in tenths of a kilogram. */
    private int weight = 666;

    public ElectronicScale() {
        super("Electronic Scale", "00:11:22:33:44:06", "0000", true);
    }

    /** The weight (kg) that the next reading gives. */
    public ElectronicScale weight(float kg) {
        weight = Math.round(kg * 10);
        return this;
    }

    @Override
    protected void onConnected() {
        later(500, () -> send(bytes(0xCF, 0x00, 0x00, 0x00, weight >> 8, weight & 0xFF, 0x00, 0xE1, 0x1D, 0x01,
                0x92, 0x07, 0x02, 0x27, 0x06, 0x0E)));
    }

    @Override
    protected void onReceive(byte[] data) {
    }
}
