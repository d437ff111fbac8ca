/*
 * Restarts a speed group: for each stored type 13 event, it adds 1 to the group count, stamps the
 * three timestamps with now and copies action data from the latest type 26 event. It then swaps in
 * the incoming bean. Unlike AgainCountUpdate, it sets no base value, carries no totals and posts
 * nothing to EventBus.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class AgainSpeedUpdate implements EventProcess {
    public static final String TAG = "AgainSpeedUpdate";
    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {
        if(event instanceof EquipmentMessageEvent){
            EquipmentMessageEvent equipEvent = (EquipmentMessageEvent) event;
            Log.e(TAG," Ms = "+equipEvent.getmBean().getmMs()+" TurnCount == "+equipEvent.getmBean().getmTurnsCount()+" Type = "+equipEvent.getmBean().getmModuleType());
            //更新组
            int size = mySession.getEventMsgListSize();
            for (int i = 0; i < size; i++) {
                // Every type 13 event in the session is updated; the list is scanned by index each
                // call.
                if(mySession.getEventMsg(i).getEventType() == 13) {
                    EquipmentMessageEvent lastSpeedEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(26);


                    EquipmentMessageEvent currentEvent = (EquipmentMessageEvent) mySession.getEventMsg(i);
                    long currentTime = System.currentTimeMillis();
                    currentEvent.setGroupCount(currentEvent.getGroupCount() + 1);
                    currentEvent.setBaseTime(currentTime);
                    currentEvent.setmSportTime(currentTime);
                    currentEvent.setTime(currentTime);
                    if(lastSpeedEvent != null){
                        currentEvent.setActionName(lastSpeedEvent.getActionName());
                        currentEvent.setKcalFormula(lastSpeedEvent.getKcalFormula());
                        currentEvent.setActionId(lastSpeedEvent.getActionId());
                    }

                    //mBean最后再赋值
                    currentEvent.setmBean(equipEvent.getmBean());
                }
            }
        }
        return true;
    }
}
