/*
 * Writes msg at info level under tag, only when on is true.
 */
package com.talrovel.statemachine;

import android.util.Log;

/**
 * 状态机日志，关闭时不输出
 */
public class SmLogger {

    public static void log(boolean on, String tag, String msg) {
        if (on) {
            Log.i(tag, msg);
        }
    }
}
