/*
 * Opens the first speed group. It builds a type 13 event stamped with the current time, with group
 * count 1, the incoming bean and action data from the latest type 26 event, flags it with
 * setEventIfSingleInSm(true) and stores it in the session. Unlike FirstCountValue, it sets no base
 * value and posts nothing to EventBus.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class FirstSpeedValue implements EventProcess {

    public static final String TAG = "FirstSpeedValue";
    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {
        if(event instanceof EquipmentMessageEvent){
            EquipmentMessageEvent equipEvent = (EquipmentMessageEvent) event;
            Log.e(TAG,"Value = "+equipEvent.getmBean().getmValue()+" Type = "+equipEvent.getmBean().getmModuleType());

            EquipmentMessageEvent lastAction = (EquipmentMessageEvent) mySession.getLastEventMsgByType(26);
            long currentTime = System.currentTimeMillis();
            // Despite the variable name, this event is type 13, the speed group type that
            // AgainSpeedUpdate and SpeedDataError look up.
            EquipmentMessageEvent firstCountEvent = new EquipmentMessageEvent(13,true);
            firstCountEvent.setmSportTime(currentTime);
            firstCountEvent.setBaseTime(currentTime);
            firstCountEvent.setGroupCount(1);
            // Its turn count is the starting point that SpeedDataError subtracts from.
            firstCountEvent.setmBean(equipEvent.getmBean());
            if(lastAction != null){
                firstCountEvent.setActionName(lastAction.getActionName());
                firstCountEvent.setKcalFormula(lastAction.getKcalFormula());
                firstCountEvent.setActionId(lastAction.getActionId());
            }
            firstCountEvent.setEventIfSingleInSm(true);
            mySession.addEventMsg(firstCountEvent);

        }
        return true;
    }
}
