/*
 * Manages one serial connection to the scale and reports what happens on it through the Handler
 * given to the constructor. connect() stops any running threads and starts a ConnectThread that
 * opens the socket off the caller's thread. On success that thread hands the socket to
 * connected(), which starts a ConnectedThread that reads and posts each chunk it receives. mState
 * is guarded by this object's monitor, and both worker threads take that monitor before they
 * change it. Cancelling a thread sets its canceled flag before it closes the socket, so the
 * exceptions the close causes are not reported as failures.
 */
package com.dornenex.bluetoothauotpair;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * The RFCOMM (serial port) connection to the scale: connects and reads in threads of its own and
 * reports to its Handler (state changes, bytes read, failures).
 */
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * Values of msg.what: MESSAGE_STATE_CHANGE carries the new state in arg1, MESSAGE_READ carries
     * the byte count in arg1 and a byte[] in obj, and MESSAGE_TOAST carries a text in obj.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_TOAST = 5;

    private final Handler mHandler;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState = STATE_NONE;

    public BluetoothChatService(Context context, Handler handler) {
        mHandler = handler;
    }

    /**
     * Posts a message on every call, even when the state does not change.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * Opens and closes one connection: whether the device takes connections.
     */
    public boolean connectTest(BluetoothDevice device) {
        // socket.connect() blocks the calling thread until it succeeds or fails; the finally block
        // closes the socket on both paths, so the test leaves no connection open.
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "connect test failed", e);
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    Log.e(TAG, "close failed", e);
                }
            }
        }
    }

    /**
     * ConnectThread reports success and failure only while holding this monitor, and connect holds
     * it until setState returns, so the handler always sees STATE_CONNECTING before
     * STATE_CONNECTED or the failure toast.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        stopThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    public synchronized void stop() {
        stopThreads();
        setState(STATE_NONE);
    }

    /**
     * Not synchronized itself; it is called only from connect and stop, which hold the monitor.
     */
    private void stopThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * Runs on the ConnectThread with the monitor held; mConnectThread is cleared without cancel()
     * because its socket now belongs to the ConnectedThread.
     */
    private synchronized void connected(BluetoothSocket socket) {
        mConnectThread = null;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        setState(STATE_CONNECTED);
    }

    /**
     * Sets mState directly instead of calling setState, so no MESSAGE_STATE_CHANGE is posted; the
     * handler learns of the failure only from MESSAGE_TOAST.
     */
    private void failed(String text) {
        synchronized (this) {
            mState = STATE_NONE;
        }
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        msg.obj = text;
        mHandler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final boolean mmSecure;
        /**
         * Volatile because cancel() is called from the thread that calls connect or stop, not from
         * this thread.
         */
        private volatile BluetoothSocket mmSocket;
        private volatile boolean canceled;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            mmSecure = secure;
        }

        @Override
        public void run() {
            try {
                mmSocket = mmSecure ? mmDevice.createRfcommSocketToServiceRecord(SPP_UUID)
                        : mmDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
                // Covers a cancel that arrived while the socket was being created, when mmSocket
                // was still null and cancel could not close it.
                if (canceled) {
                    cancel();
                    return;
                }
                mmSocket.connect();
            } catch (IOException e) {
                // A cancel closes the socket, which makes connect() throw; the flag tells that
                // apart from a real failure, so a stopped attempt posts no toast.
                synchronized (BluetoothChatService.this) {
                    if (!canceled) {
                        cancel();
                        failed("Unable to connect device");
                    }
                }
                return;
            }
            // Catches a cancel that came after connect() returned; without this check a superseded
            // connection would replace the newer one.
            synchronized (BluetoothChatService.this) {
                if (canceled) {
                    cancel();
                    return;
                }
                connected(mmSocket);
            }
        }

        void cancel() {
            canceled = true;
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
        }

        @Override
        public void run() {
            // The buffer is reused across reads, so each chunk is copied into an array of its own
            // size, because the handler reads it later on another thread. For example, a read of 7
            // bytes posts a 7-byte array with arg1 = 7.
            byte[] buffer = new byte[1024];
            try {
                InputStream in = mmSocket.getInputStream();
                while (true) {
                    int bytes = in.read(buffer);
                    // read returns -1 at end of stream; that is treated like an I/O error, as a
                    // lost connection.
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    byte[] data = new byte[bytes];
                    System.arraycopy(buffer, 0, data, 0, bytes);
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, data).sendToTarget();
                }
            } catch (IOException e) {
                // After cancel() the blocked read throws because its socket was closed; the flag
                // keeps that from being reported.
                if (!canceled) {
                    failed("Device connection was lost");
                }
            }
        }

        void cancel() {
            canceled = true;
            try {
                mmSocket.close();
                mmSocket.getInputStream().close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
    }
}
