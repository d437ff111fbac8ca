/*
 * Handles a bind event only by logging a success message; it changes no session state and returns
 * true.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class UserBindEquipment implements EventProcess {
    public static final String TAG = "UserBindEquipment";
    @Override
    public boolean procEventInSession(SmSession curSession, SmSession otherSession, EventMsg eventMsg) {
        Log.e(TAG,"绑定成功");
        return true;
    }
}
