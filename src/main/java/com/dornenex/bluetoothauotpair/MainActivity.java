/*
 * Hosts the screen that drives automatic pairing. On creation it stores the default adapter in the
 * shared BluetoolUtil.mBluetoothAdapter, asks the user to enable Bluetooth if it is off, and
 * switches the radio on. Two buttons start and stop the repeated runs of ScaneBluetoothService
 * through PollingUtils. While the activity is visible, its receiver turns custom status broadcasts
 * into title text, taking the device name from the shared BluetoolUtil.lastDevice, and appends
 * received text to the edit box. Leaving by destroy or by the back key stops TimeService and the
 * polling.
 */
package com.dornenex.bluetoothauotpair;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class MainActivity extends Activity {


    private static final String TAG = "MainActivity";
    /**
     * Gates the debug log in ensureDiscoverable; with true, every call logs.
     */
    private static final boolean D = true;
    private EditText chatEditText;
    private Button sendBtn;
    BluetoothDevice device = null;
    /**
     * Kept so that the same TimeService can be stopped in onDestroy and on the back key; it is
     * null until onStart has run.
     */
    private Intent serveIntent;
    private TextView tile;

    private Button fat_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initview();
        // getDefaultAdapter returns null on hardware without Bluetooth, so every later use of this
        // shared adapter in this class checks for null first.
        BluetoolUtil.mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (BluetoolUtil.mBluetoothAdapter != null) {
            if (!BluetoolUtil.mBluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Opens the system dialog that asks the user to turn Bluetooth on, with request
                // code 3; the call returns at once and the answer arrives later.
                startActivityForResult(enableIntent, 3);
            }
        }
        // Runs right after the dialog is launched, before the user answers, so this call may
        // switch the radio on by itself.
        ensureDiscoverable();
    }

    void initview() {
        tile = (TextView) findViewById(R.id.title_tv);
        chatEditText = (EditText) findViewById(R.id.clientChatEditText);
        sendBtn = (Button) findViewById(R.id.clientSendMsgBtn);
        fat_btn = (Button) findViewById(R.id.fat_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Despite its id, the send button stops the polling of ScaneBluetoothService,
                // which is identified by the service class and its ACTION string.
                PollingUtils.stopPollingService(MainActivity.this, ScaneBluetoothService.class, ScaneBluetoothService.ACTION);
            }
        });

        fat_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts polling of the same service with the same ACTION, so the stop calls
                // elsewhere target it; 10 is passed to PollingUtils as given.
                PollingUtils.startPollingService(MainActivity.this, 10, ScaneBluetoothService.class, ScaneBluetoothService.ACTION);

            }
        });
    }

    @Override
    protected void onStart() {
        // Every onStart builds a new intent and starts TimeService; starting a service that is
        // already running only delivers another start command to it.
        serveIntent = new Intent(this, TimeService.class);
        startService(serveIntent);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_START_DISCOVERY");
        filter.addAction("ACTION_NOT_FOUND_DEVICE");
        filter.addAction("ACTION_FOUND_DEVICE");
        filter.addAction("ACTION_DATA_TO_GAME");
        filter.addAction("ACTION_CONNECT_SUCCESS");
        filter.addAction("ACTION_CONNECT_ERROR");
        filter.addAction("ACTION_READ_DATA");
        // Registered here and unregistered in onStop, so the title updates only while the activity
        // is visible; broadcasts sent while it is stopped are not received.
        registerReceiver(broadcastReceiver, filter);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Must pair with the registration in onStart; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(broadcastReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Sent to any component that listens for this custom action, before the polling and
        // TimeService are stopped.
        sendBroadcast(new Intent("ACTION_STOP_SERVICE"));
        PollingUtils.stopPollingService(MainActivity.this, ScaneBluetoothService.class, ScaneBluetoothService.ACTION);
        if (serveIntent != null) {
            stopService(serveIntent);
        }
        if (BluetoolUtil.mBluetoothAdapter != null) {
            // Turns the device's Bluetooth radio off when the activity is destroyed.
            BluetoolUtil.mBluetoothAdapter.disable();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (serveIntent != null) {
                stopService(serveIntent);
            }
            PollingUtils.stopPollingService(MainActivity.this, ScaneBluetoothService.class, ScaneBluetoothService.ACTION);
            finish();
            // The process ends here, so the service and the polling are stopped explicitly above
            // rather than left to onDestroy.
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Maps each custom action registered in onStart to a status line in the title. The four device
     * branches show nothing while BluetoolUtil.lastDevice is still null.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ACTION_START_DISCOVERY".equals(action)) {
                tile.setText("Start Scaning..");
            } else if ("ACTION_NOT_FOUND_DEVICE".equals(action)) {
                tile.setText("No Connected!");
            } else if ("ACTION_FOUND_DEVICE".equals(action)) {
                if (BluetoolUtil.lastDevice != null) {
                    String name = BluetoolUtil.lastDevice.getName();
                    tile.setText("Found device:  " + name);
                    Log.e("add+name2", "name=" + name);
                }
            } else if ("ACTION_CONNECT_SUCCESS".equals(action)) {
                if (BluetoolUtil.lastDevice != null) {
                    String name = BluetoolUtil.lastDevice.getName();
                    tile.setText("Connected:  " + name);
                    Log.e("add+name2", "name=" + name);
                }
            } else if ("ACTION_DATA_TO_GAME".equals(action)) {
                if (BluetoolUtil.lastDevice != null) {
                    String name = BluetoolUtil.lastDevice.getName();
                    tile.setText("Recived dates from:  " + name);
                    Log.e("add+name2", "name=" + name);
                }
            } else if ("ACTION_CONNECT_ERROR".equals(action)) {
                if (BluetoolUtil.lastDevice != null) {
                    String name = BluetoolUtil.lastDevice.getName();
                    tile.setText("Connected failed:  " + name);
                    Log.e("add+name2", "name=" + name);
                }
            } else if ("ACTION_READ_DATA".equals(action)) {
                // The text arrives in the readMessage extra and is appended with a newline, so
                // messages accumulate one per line.
                String readMessage = intent.getStringExtra("readMessage");
                chatEditText.append(readMessage);
                chatEditText.append("\n");
            }
        }
    };


    /**
     * 蓝牙不处于可连接且可被发现的模式时，打开蓝牙
     */
    private void ensureDiscoverable() {
        if (D) Log.d(TAG, "ensure discoverable");
        if (BluetoolUtil.mBluetoothAdapter != null) {
            // Enables the adapter whenever its scan mode is not
            // SCAN_MODE_CONNECTABLE_DISCOVERABLE, including when it is already on but only
            // connectable.
            if (BluetoolUtil.mBluetoothAdapter.getScanMode() !=
                    BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                BluetoolUtil.mBluetoothAdapter.enable();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }
}
