/*
 * Runs one Bluetooth discovery round per start and connects to the first found device named
 * "Electronic Scale". Each start clears the found set and restarts discovery. The receiver
 * registered in onCreate relays the start of discovery to the activity. On a match, it hands the
 * device to BluetoolUtil.mChatService, records it in BluetoolUtil.lastDevice and stops the
 * service. If discovery ends without a match, the service also stops itself, and onDestroy cancels
 * discovery and unregisters the receiver. The nested task instead tries devices of that name from
 * a given paired set.
 */
package com.dornenex.bluetoothauotpair;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ScaneBluetoothService extends Service {
    /**
     * Shared action string, so the activity's start and stop polling calls refer to this service
     * the same way.
     */
    public static String ACTION = "ScaneBluetoothService";
    private BluetoothAdapter mBtAdapter;
    /**
     * Static flag that other classes can read: it is true from the start of discovery until a
     * match or the finished broadcast.
     */
    public static boolean discoverying = false;
    /**
     * Holds the devices with the target name found in the current round; BluetoothDevice equality
     * compares addresses, so a device found twice is kept once.
     */
    Set<BluetoothDevice> devices = new HashSet<>();

    private static String TAG = ScaneBluetoothService.class.getSimpleName();

    @Override
    public void onCreate() {
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(mReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        // Registering the same receiver again adds the finished and started actions to it; the
        // single unregisterReceiver call in onDestroy removes both registrations.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Walks a given set of paired devices off the main thread and connects to the first one named
     * "Electronic Scale" that passes connectTest, but only while the chat service's state is not
     * 3.
     */
    class ProgressBarAsyncTask
            extends AsyncTask<Integer, Integer, String> {
        private Set<BluetoothDevice> pairedDevices;
        public ProgressBarAsyncTask(Set<BluetoothDevice> pairedDevices) {
            this.pairedDevices=pairedDevices;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Integer... params) {

            if (pairedDevices != null && pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                        if (device.getName().equals("Electronic Scale")) {
                            if (BluetoolUtil.mChatService != null && BluetoolUtil.mChatService.getState() != 3) {
                                Log.e("test", "连接........."+device.getName()+"_"+device.getAddress());
                                // A failed connectTest moves on to the next device rather than
                                // ending the loop.
                                boolean testconnect=BluetoolUtil.mChatService.connectTest(device);
                                if (testconnect) {
                                    try{
                                        BluetoolUtil.mChatService.connect(device, true);
                                        return "over";
                                    }
                                    catch (Exception e){
                                        // An exception from connect ends the task the same way as
                                        // success; "over" is returned on every path, so the result
                                        // carries no outcome.
                                        return "over";
                                    }
                                }
                            }
                        }
                }
            }
            return "over";
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Log.e(TAG, "\u5f00\u59cb\u5faa\u73af\u626b\ufffd??\ufffd?\u52a1... ");
        devices.clear();

        Log.e(TAG, "\u52a8\u626b\ufffd??\ufffd?\u52a1... ");
        // Each start command begins a fresh round with an empty set of matches.
        doDiscovery();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: null means no binder is offered.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBtAdapter != null) {
            // Stops any discovery still running, so it does not outlive the service.
            mBtAdapter.cancelDiscovery();
        }
        this.unregisterReceiver(mReceiver);
        stopSelf();
    }

    /**
     * 开始搜索
     */
    private void doDiscovery() {
        if (devices.size() > 0) {
            devices.clear();
        }
        if (mBtAdapter != null) {
            if (mBtAdapter.isDiscovering()) {
                // An ongoing discovery is cancelled and then restarted, so each start gets a full
                // new round.
                mBtAdapter.cancelDiscovery();
                discoverying = false;
            }
            discoverying = true;
            mBtAdapter.startDiscovery();
        }
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                Intent intent2 = new Intent("ACTION_START_DISCOVERY");
                // Relayed to the activity, which shows the scanning status in its title.
                sendBroadcast(intent2);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 取得已搜索到的device
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                device.getName();
                Log.e("test", "ACTION_FOUND!" + device.getName());
                if (device != null) {
                    if (device.getName() != null) {
                        // Only this exact name matches; devices that report no name are skipped by
                        // the check above.
                        if ("Electronic Scale".equals(device.getName())) {
                            Log.e(TAG, "连接未绑定设备 ：" + device.getName());
                            devices.add(device);
                            // Without a chat service, the device is only added to the set and
                            // discovery continues.
                            if (BluetoolUtil.mChatService != null) {
                                BluetoolUtil.mChatService.connect(device, true);
                                // Stored for the activity's receiver, which reads its name for the
                                // title.
                                BluetoolUtil.lastDevice = device;
                                mBtAdapter.cancelDiscovery();
                                discoverying = false;
                                Log.e(TAG, "\u626b\ufffd??\u5b8c\ufffd?\uff1a" + devices.size());
                                // Ends the service after the first match, so at most one device is
                                // connected per round; onDestroy then cancels discovery again and
                                // unregisters the receiver.
                                stopSelf();
                            }
                        }
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                discoverying = false;
                Log.e(TAG, "\u626b\ufffd??\u5b8c\ufffd?\uff1a" + devices.size());
                // No match in this round, so the service stops and waits for its next start.
                stopSelf();
            }

        }
    };
}
