/*
 * Runs one classic Bluetooth RFCOMM link to a device's serial-port service and reports events to a
 * Handler. connect() starts a ConnectThread that opens the socket off the caller's thread. On
 * success it calls connected(), which hands the socket to a ConnectedThread; that thread loops
 * reading bytes and posting them, while write() pushes bytes through the same socket. mState and
 * the two thread fields are shared and changed under this object's lock. A worker thread checks
 * that it is still the current one before touching state, so an attempt superseded by another
 * connect() or by stop() exits quietly.
 */
package com.galrarel.kys.devices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.galrarel.common.utils.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 经典蓝牙（RFCOMM/SPP）连接管理。连接和收发在各自的线程里进行，结果以消息发给 Handler：
 * 1 状态改变(arg1)，2 收到数据(arg1 长度，obj 数据)，3 已发送(obj)，4 已连接(Bundle "device_name")，
 * 5 连接失败(Bundle "toast")，6 连接断开(Bundle "toast")。
 */
public class BluetoothChat {

    /**
     * These values are sent as arg1 of MESSAGE_STATE_CHANGE. STATE_LISTEN is entered only through
     * start(), which opens no server socket.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECT_FAILED = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;

    /** 串口服务（SPP） */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * Every message is posted here from worker threads or callers, so the Handler's own thread is
     * where results arrive.
     */
    private final Handler mHandler;
    /**
     * At most one connect attempt and one open connection exist at a time; each is replaced only
     * under the lock.
     */
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    private int mState;

    public BluetoothChat(Context context, Handler handler) {
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * Logs the change and posts it with the new state as arg1 and -1 as an unused arg2. Worker
     * threads that fail set mState directly instead, and send a failure message rather than a
     * state change.
     */
    private synchronized void setState(int state) {
        LogUtils.i("setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    public synchronized int getState() {
        return mState;
    }

    /**
     * 准备连接：结束正在进行的连接
     */
    public synchronized void start() {
        cancelThreads();
        setState(STATE_LISTEN);
    }

    /**
     * 连接设备
     */
    public synchronized void connect(BluetoothDevice device) {
        // Any earlier attempt or connection is closed first. The new thread's synchronized
        // sections wait until this method returns, so its later CONNECTED cannot be overwritten by
        // the CONNECTING set here.
        cancelThreads();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * 试连接：打开并关闭一次连接，返回设备是否可连
     */
    public boolean testConnect(BluetoothDevice device) {
        // Blocks the calling thread until connect() succeeds or fails, and touches neither mState
        // nor the worker threads. The socket is closed in every path, so true only means a
        // connection could be made.
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return true;
        } catch (IOException e) {
            LogUtils.e("test connect: " + e.getMessage());
            return false;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    LogUtils.e("close: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Runs inside ConnectThread while the lock is held. mConnectThread is cleared without
     * cancel(), because its socket now belongs to the new ConnectedThread.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        mConnectThread = null;
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The device name is queued before the CONNECTED change, so the Handler sees the name
        // first.
        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE);
    }

    /**
     * Takes no lock of its own; every caller shown is synchronized, so the fields it clears are
     * changed under the lock.
     */
    private void cancelThreads() {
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
     * 发送数据
     */
    public void write(byte[] out) {
        // The thread reference is taken under the lock but written to outside it, so a slow write
        // does not block state changes. Bytes passed while not connected are silently dropped.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) {
                return;
            }
            r = mConnectedThread;
        }
        r.write(out);
    }

    private void sendFailure(int what, String text) {
        Message msg = mHandler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device) {
            mmDevice = device;
        }

        @Override
        public void run() {
            // connect() blocks until the link opens or fails; cancel() from another thread closes
            // the socket and makes it throw.
            try {
                mmSocket = mmDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mmSocket.connect();
            } catch (IOException e) {
                cancel();
                // If another connect() or stop() has replaced this thread, it leaves without
                // touching state or reporting a failure.
                synchronized (BluetoothChat.this) {
                    if (mConnectThread != this) {
                        return;
                    }
                    mState = STATE_NONE;
                }
                sendFailure(MESSAGE_CONNECT_FAILED, "Unable to connect device");
                return;
            }
            synchronized (BluetoothChat.this) {
                // A superseded attempt that did open a socket closes it, so only the current
                // thread's socket is handed on.
                if (mConnectThread != this) {
                    cancel();
                    return;
                }
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            try {
                if (mmSocket != null) {
                    mmSocket.close();
                }
            } catch (IOException e) {
                LogUtils.e("close: " + e.getMessage());
            }
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;
        /**
         * Set by cancel() on another thread and read by run() after a read fails, to tell a
         * deliberate close from a lost link.
         */
        private volatile boolean canceled;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            InputStream in = null;
            OutputStream out = null;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                LogUtils.e("streams: " + e.getMessage());
            }
            mmInStream = in;
            mmOutStream = out;
        }

        @Override
        public void run() {
            // The 1024-byte buffer is reused, so each read is copied into an array of exactly that
            // length before posting. A 20-byte read posts a 20-byte array with arg1 = 20.
            byte[] buffer = new byte[1024];
            while (true) {
                try {
                    int bytes = mmInStream.read(buffer);
                    // End of stream takes the same path as a read error and ends the loop.
                    if (bytes < 0) {
                        throw new IOException("end of stream");
                    }
                    byte[] data = new byte[bytes];
                    System.arraycopy(buffer, 0, data, 0, bytes);
                    mHandler.obtainMessage(MESSAGE_READ, bytes, -1, data).sendToTarget();
                } catch (IOException e) {
                    // A read failure caused by cancel() exits quietly; any other failure marks the
                    // state NONE and reports the lost connection.
                    if (!canceled) {
                        synchronized (BluetoothChat.this) {
                            mState = STATE_NONE;
                        }
                        sendFailure(MESSAGE_CONNECTION_LOST, "Device connection was lost");
                    }
                    break;
                }
            }
        }

        /**
         * Runs on the caller's thread, not this reading thread. After a flush it posts the same
         * array as MESSAGE_WRITE; write errors are only logged.
         */
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
            } catch (IOException e) {
                LogUtils.e("write: " + e.getMessage());
            }
        }

        void cancel() {
            // Setting the flag before closing means the read error that the close triggers is
            // treated as deliberate.
            canceled = true;
            try {
                mmSocket.close();
                mmInStream.close();
            } catch (IOException e) {
                LogUtils.e("close: " + e.getMessage());
            }
        }
    }
}
