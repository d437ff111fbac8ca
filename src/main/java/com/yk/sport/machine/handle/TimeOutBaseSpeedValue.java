/*
 * After a timeout, adds a new type 13 group-start event to the session, holding the incoming
 * reading and the current time. It is numbered one above the latest type 13 event and takes its
 * action name and calorie formula from the latest type 26 event. Unlike the type 14 handler, it
 * sets no base value and posts nothing on the EventBus.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

/**
 * @des 当前运动的设备超时后的启动基数值
 */
public class TimeOutBaseSpeedValue implements EventProcess {
    public static final String TAG = "TimeOutBaseSpeedValue";

    @Override
    public boolean procEventInSession(SmSession session, SmSession smSession, EventMsg eventMsg) {
        if (eventMsg instanceof EquipmentMessageEvent){
            EquipmentMessageEvent event = (EquipmentMessageEvent) eventMsg;
            EquipmentMessageEvent  actionEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(26);
            EquipmentMessageEvent  lastGroupEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(13);
            Log.e(TAG,"Value = " + event.getmBean().getmValue() + " Type = " + event.getmBean().getmModuleType());

            long time = System.currentTimeMillis();

            EquipmentMessageEvent newEvent = new EquipmentMessageEvent(session.getSessionID(),13,true);
            newEvent.setmSportTime(time);
            // The count is raised from the session's latest group-start (type 13) event.
            newEvent.setGroupCount((lastGroupEvent != null ? lastGroupEvent.getGroupCount() : 0) + 1); // 换轮
            // This reading's turn count later serves as the group's start count in recordAllGroup
            // and in SpeedUpdateBussiness.
            newEvent.setmBean(event.getmBean());
            if (actionEvent != null){
                newEvent.setActionName(actionEvent.getActionName());
                newEvent.setKcalFormula(actionEvent.getKcalFormula());
            }
            session.addEventMsg(newEvent);
        }
        return true;
    }
}
