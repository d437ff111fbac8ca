/*
 * Clears group state whatever the event: it sets the latest type 25 event's allGroupTotal to 0 and
 * the latest type 14 event's groupCount to 0. The next AgainCountUpdate therefore raises the group
 * count to 1. Each reset is skipped when that event type is absent.
 */
package com.yk.sport.machine.handle;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class NormalSwitchAction implements EventProcess {
    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {

        EquipmentMessageEvent lastMSportCount = (EquipmentMessageEvent) mySession.getLastEventMsgByType(25);
        EquipmentMessageEvent lastSportCount = (EquipmentMessageEvent) mySession.getLastEventMsgByType(14);
        if(lastMSportCount != null){
            lastMSportCount.setAllGroupTotal(0);
        }
        if(lastSportCount != null){
            lastSportCount.setGroupCount(0);
        }

        return true;
    }
}
