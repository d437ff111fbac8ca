/*
 * Creates the shared connection when the service starts and stops it when the service ends,
 * turning the connection's messages into broadcasts. STATE_CONNECTING becomes ACTION_FOUND_DEVICE
 * and STATE_CONNECTED becomes ACTION_CONNECT_SUCCESS; other states send nothing. Each chunk read
 * becomes ACTION_DATA_TO_GAME followed by ACTION_READ_DATA with the bytes as hex. Every
 * MESSAGE_TOAST becomes ACTION_CONNECT_ERROR.
 */
package com.dornenex.bluetoothauotpair;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

/**
 * Owns the connection to the scale (BluetoolUtil.mChatService) and tells the screens what happens
 * on it by broadcasts; stops on ACTION_STOP_SERVICE.
 */
public class TimeService extends Service {

    /**
     * Bound to the main looper, so handleMessage runs on the main thread even though the
     * connection's threads post to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BluetoothChatService.MESSAGE_STATE_CHANGE:
                    if (msg.arg1 == BluetoothChatService.STATE_CONNECTING) {
                        sendBroadcast(new Intent("ACTION_FOUND_DEVICE"));
                    } else if (msg.arg1 == BluetoothChatService.STATE_CONNECTED) {
                        sendBroadcast(new Intent("ACTION_CONNECT_SUCCESS"));
                    }
                    break;
                case BluetoothChatService.MESSAGE_READ:
                    byte[] readBuf = (byte[]) msg.obj;
                    // Each byte becomes two uppercase hex digits with no separator; for example
                    // {0x0A, (byte) 0xFF} gives "0AFF". The & 0xFF keeps a negative byte from
                    // printing as FFFFFFFF.
                    StringBuilder readMessage = new StringBuilder();
                    for (int i = 0; i < msg.arg1; i++) {
                        readMessage.append(String.format("%02X", readBuf[i] & 0xFF));
                    }
                    // Carries no data and is always sent before the broadcast that holds the
                    // bytes.
                    sendBroadcast(new Intent("ACTION_DATA_TO_GAME"));
                    Intent intent = new Intent("ACTION_READ_DATA");
                    intent.putExtra("readMessage", readMessage.toString());
                    sendBroadcast(intent);
                    break;
                case BluetoothChatService.MESSAGE_TOAST:
                    sendBroadcast(new Intent("ACTION_CONNECT_ERROR"));
                    break;
                default:
                    break;
            }
        }
    };

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // stopSelf leads to onDestroy, which stops the connection.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces any earlier instance in the static field; screens reach the connection only
        // through BluetoolUtil while this service is alive.
        BluetoolUtil.mChatService = new BluetoothChatService(this, mHandler);
        registerReceiver(stopReceiver, new IntentFilter("ACTION_STOP_SERVICE"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        // stop() cancels the threads so they report nothing; the STATE_NONE message it posts
        // matches no broadcast in mHandler.
        if (BluetoolUtil.mChatService != null) {
            BluetoolUtil.mChatService.stop();
            BluetoolUtil.mChatService = null;
        }
        super.onDestroy();
    }
}
