// Stand-in (test scope) for the radio around the phone: the devices in range. Robolectric's Bluetooth shadows keep
// state only (startDiscovery sets a flag, startLeScan keeps the callback, createBond sets a bond state); Air plays
// the Bluetooth stack's part around them: it broadcasts discovery start/found/finish and adapter state changes,
// reports the LE devices in range to running scans, runs pairing (PAIRING_REQUEST, PIN check, BOND_STATE_CHANGED),
// and lets each device stand-in answer GATT connections and RFCOMM sockets.
package com.galrarel.kys.standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/** The devices in range and the Bluetooth stack's broadcasts. */
public final class Air {
    /** How long a classic discovery runs, as on a phone. */
    static final long DISCOVERY_MS = 12000;
    private static final long TICK_MS = 50;

    private final Context context;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Peripheral> devices = new ArrayList<>();
    private final Map<Object, Set<Peripheral>> reported = new HashMap<>();
    private final Map<Peripheral, Integer> bondStates = new HashMap<>();
    private int adapterState;
    private long discoveryStarted = -1;
    private static volatile Air current;

    private Air(Context context) {
        this.context = context;
        ShadowBluetoothAdapter shadow = shadowOf(adapter);
        shadow.setEnabled(true);
        adapterState = adapter.getState();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        handler.post(this::tick);
        current = this;
    }

    /** The phone's Bluetooth (on, with BLE) and its surroundings. */
    public static Air install() {
        SppPeripheral.stopAll();
        Peripheral.PENDING.set(0);
        return new Air(RuntimeEnvironment.getApplication());
    }

    /**
     * For the start command: the BLE devices in range (the cuff, the body-fat scale, the glucose meter, which tests
     * once connected) and the classic device the screen started talks to (the spirometer for vital capacity, the
     * auto-pair tool's scale, else the cuff): Robolectric has one RFCOMM socket for all devices, so one classic
     * device is in range at a time. start names the screen and its extras (e.g. "MonitorDetailActivity
     * monitor_type=6").
     */
    public static Air inRange(String start) {
        Air air = install();
        air.add(new BpCuff());
        air.add(new BodyFatScale());
        air.add(new GlucoseMeter()).testOnConnect(5.6);
        if (start.contains("VitalCapacity") || start.contains("monitor_type=6")) {
            air.add(new Spirometer().record(2026, 3, 1, 8, 0, 0, 2950).record(2026, 3, 2, 8, 30, 0, 3120));
        } else if (start.contains("com.dornenex.") || start.contains("BodyFatBluetoothActivity")) {
            air.add(new ElectronicScale());
        } else {
            air.add(new BpCuffClassic());
        }
        return air;
    }

    /** Whether a device has something still to do (a step of its measuring, a conversation going on). */
    public static boolean working() {
        if (Peripheral.PENDING.get() > 0) {
            return true;
        }
        Air air = current;
        if (air != null) {
            for (Peripheral p : air.devices) {
                if (p instanceof SppPeripheral && ((SppPeripheral) p).talking()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Brings a device into range (one classic device at most: see SppPeripheral). */
    public <P extends Peripheral> P add(P device) {
        for (Peripheral p : devices) {
            if (p.classic() && device.classic()) {
                throw new IllegalStateException("one classic device at a time: " + p.name);
            }
        }
        devices.add(device);
        bondStates.put(device, device.device.getBondState());
        if (device instanceof GattPeripheral) {
            ((GattPeripheral) device).listen();
        }
        return device;
    }

    private void tick() {
        int state = adapter.getState();
        if (state != adapterState) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
            intent.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, adapterState);
            intent.putExtra(BluetoothAdapter.EXTRA_STATE, state);
            adapterState = state;
            context.sendBroadcast(intent);
        }
        discovery();
        leScans();
        bonding();
        for (Peripheral p : devices) {
            p.tick();
        }
        handler.postDelayed(this::tick, TICK_MS);
    }

    private void discovery() {
        long now = SystemClock.uptimeMillis();
        if (adapter.isDiscovering() && discoveryStarted < 0) {
            discoveryStarted = now;
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            // a phone's discovery finds BLE devices as well as classic ones
            for (Peripheral p : devices) {
                Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
                found.putExtra(BluetoothDevice.EXTRA_DEVICE, p.device);
                found.putExtra(BluetoothDevice.EXTRA_NAME, p.name);
                context.sendBroadcast(found);
            }
        } else if (discoveryStarted >= 0 && (!adapter.isDiscovering() || now - discoveryStarted >= DISCOVERY_MS)) {
            discoveryStarted = -1;
            adapter.cancelDiscovery();
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    private void leScans() {
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            for (Peripheral p : unreported(callback)) {
                callback.onLeScan(p.device, -50, ((GattPeripheral) p).advertisement());
            }
        }
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
            for (Peripheral p : unreported(callback)) {
                callback.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                        new ScanResult(p.device, null, -50, SystemClock.elapsedRealtimeNanos()));
            }
        }
    }

    /** The LE devices a running scan has not yet been told of (each scan hears each device once). */
    private List<Peripheral> unreported(Object scan) {
        Set<Peripheral> seen = reported.computeIfAbsent(scan, k -> new HashSet<>());
        List<Peripheral> result = new ArrayList<>();
        for (Peripheral p : devices) {
            if (!p.classic() && seen.add(p)) {
                result.add(p);
            }
        }
        return result;
    }

    /**
     * createBond (with setCreatedBond) makes the shadow bonded at once; Air then asks the app for the PIN and
     * bonds only if it matches the device's.
     */
    private void bonding() {
        for (Peripheral p : devices) {
            if (!(p instanceof SppPeripheral)) {
                continue;
            }
            SppPeripheral d = (SppPeripheral) p;
            int state = d.device.getBondState();
            int was = bondStates.get(p);
            if (state == was) {
                continue;
            }
            bondStates.put(p, state);
            if (state == BluetoothDevice.BOND_BONDED && was == BluetoothDevice.BOND_NONE) {
                shadowOf(d.device).setBondState(BluetoothDevice.BOND_BONDING);
                bondStates.put(p, BluetoothDevice.BOND_BONDING);
                bondChanged(d.device, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_NONE);
                Intent request = new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST);
                request.putExtra(BluetoothDevice.EXTRA_DEVICE, d.device);
                request.putExtra(BluetoothDevice.EXTRA_PAIRING_VARIANT, BluetoothDevice.PAIRING_VARIANT_PIN);
                context.sendBroadcast(request);
                handler.postDelayed(() -> {
                    byte[] pin = shadowOf(d.device).getPin();
                    boolean ok = pin != null && new String(pin).equals(d.pin);
                    int result = ok ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
                    shadowOf(d.device).setBondState(result);
                    bondStates.put(d, result);
                    if (ok) {
                        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
                        bonded.add(d.device);
                        shadowOf(adapter).setBondedDevices(bonded);
                    }
                    bondChanged(d.device, result, BluetoothDevice.BOND_BONDING);
                }, 500);
            }
        }
    }

    private void bondChanged(BluetoothDevice device, int state, int previous) {
        Intent intent = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        intent.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state);
        intent.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous);
        context.sendBroadcast(intent);
    }
}
