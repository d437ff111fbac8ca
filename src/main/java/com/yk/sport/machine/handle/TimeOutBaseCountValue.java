/*
 * When a device starts again after a timeout, builds a new type 14 group-start event from the
 * incoming reading, stores it in the session and posts it on the default EventBus. The group is
 * numbered one above the latest type 14 event. The action name, calorie formula and action id come
 * from the latest type 26 event when there is one.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

import org.greenrobot.eventbus.EventBus;

/**
 * @des     当前运动的设备超时后的启动基数值
 */
public class TimeOutBaseCountValue implements EventProcess {
    public static String TAG = "TimeOutBaseCountValue";

    @Override
    public boolean procEventInSession(SmSession session, SmSession otherSession, EventMsg eventMsg) {
        if (eventMsg instanceof EquipmentMessageEvent){
            EquipmentMessageEvent event = (EquipmentMessageEvent) eventMsg;
            EquipmentMessageEvent eventAction = (EquipmentMessageEvent) session.getLastEventMsgByType(26);
            EquipmentMessageEvent lastGroupEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(14);
            Log.e(TAG,"Value = " + event.getmBean().getmValue() + " Type = " + event.getmBean().getmModuleType());
            EquipmentMessageEvent messageEvent = new EquipmentMessageEvent(14,true);
            long time = System.currentTimeMillis();
            messageEvent.setmSportTime(time);
            messageEvent.setmBean(event.getmBean());
            // With no earlier type 14 event, the group count starts at 1.
            messageEvent.setGroupCount((lastGroupEvent != null ? lastGroupEvent.getGroupCount() : 0) + 1); // 换轮
            // The base is one below the current value, so the reading that triggered the restart
            // counts as one. For example, value 40 gives base 39, and a later value of 45 then
            // yields 6 in recordAllGroup.
            messageEvent.setBaseValue(event.getmBean().getmValue() - 1); // 记录超时后启动时的基本次数
            messageEvent.setTime(time);
            if (eventAction != null){
                messageEvent.setActionName(eventAction.getActionName());
                messageEvent.setKcalFormula(eventAction.getKcalFormula());
                messageEvent.setActionId(eventAction.getActionId());
            }
            messageEvent.setEventIfSingleInSm(true);
            session.addEventMsg(messageEvent);
            EventBus.getDefault().post(messageEvent);
        }
        return true;
    }
}
