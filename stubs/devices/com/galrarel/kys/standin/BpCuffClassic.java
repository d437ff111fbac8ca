// Stand-in (test scope) for the classic-Bluetooth blood-pressure cuff "Bluetooth BP" (BloodPressureBluetoothActivity,
// BloodPressureHelper, BluetoothService, BluetoothChat): pairs with PIN 1234 and speaks Cuff's frames over RFCOMM.
package com.galrarel.kys.standin;

/** The classic cuff. */
public final class BpCuffClassic extends SppPeripheral {
    private final Cuff cuff = new Cuff();

    public BpCuffClassic() {
        super("Bluetooth BP", "00:11:22:33:44:02", "1234", false);
    }

    /** The reading the next measuring gives. */
    public BpCuffClassic reading(int sys, int dia, int pul) {
        cuff.sys = sys;
        cuff.dia = dia;
        cuff.pul = pul;
        return this;
    }

    @Override
    protected void onReceive(byte[] data) {
        cuff.command(this, data, this::send);
    }
}
