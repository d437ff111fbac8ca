/*
 * Returns true at once, without reading the event or touching either session.
 */
package com.yk.sport.machine.handle;

import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class WeightUpdateBussiness implements EventProcess {
    public static final String TAG = "WeightUpdateBussiness";
    @Override
    public boolean procEventInSession(SmSession session, SmSession smSession, EventMsg eventMsg) {
        return true;
    }

}
