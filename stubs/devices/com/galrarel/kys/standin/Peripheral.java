// Stand-in (test scope) for the Bluetooth devices the app measures with: the common part of every device stand-in.
// A device is in range once added to Air; it speaks to the app only through Robolectric's Bluetooth shadows.
package com.galrarel.kys.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/** A device in range: its name and address, and a clock for what it does later. */
public abstract class Peripheral {
    public final String name;
    public final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());

    protected Peripheral(String name, String address) {
        this.name = name;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** Runs r after ms (on the main looper, like every device event here). */
    protected void later(long ms, Runnable r) {
        PENDING.incrementAndGet();
        handler.postDelayed(() -> {
            PENDING.decrementAndGet();
            r.run();
        }, ms);
    }

    /** Device actions still to come (the start command waits for them). */
    static final java.util.concurrent.atomic.AtomicInteger PENDING = new java.util.concurrent.atomic.AtomicInteger();

    /** A classic device (else a BLE one, which LE scans find too). */
    abstract boolean classic();

    /** Called by Air every tick. */
    void tick() {
    }

    static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }
}
