/*
 * Enriches each incoming equipment message with values kept in earlier events of the same session,
 * then posts it on the default EventBus. It first looks up the latest stored event of several
 * types. When a type 6 event exists and its turn count is more than two above the new reading, it
 * treats the reading as a new group. In that case the turns held between the type 13 and type 6
 * events are added to a new type 23 error-total event in the session. The all-group total, action
 * name, calorie formula, base time and group count are then copied onto the message.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.bean.WifiSportDataBean;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

import org.greenrobot.eventbus.EventBus;

public class SpeedUpdateBussiness implements EventProcess {
    public static String TAG = "SpeedUpdateBussiness";

    @Override
    public boolean procEventInSession(SmSession session, SmSession smSession, EventMsg eventMsg) {
        // Any other message type is ignored, but the method still returns true.
        if (eventMsg instanceof EquipmentMessageEvent) {
            EquipmentMessageEvent messageEvent = (EquipmentMessageEvent) eventMsg;
            WifiSportDataBean dataBean = messageEvent.getmBean();

            EquipmentMessageEvent lastTimeOut = (EquipmentMessageEvent) session.getLastEventMsgByType(6);
            EquipmentMessageEvent  lastChanceEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(13);
            EquipmentMessageEvent baseValueEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(25);
            EquipmentMessageEvent actionUpdateEquipment = (EquipmentMessageEvent) session.getLastEventMsgByType(26);
            EquipmentMessageEvent groupTotalLastEquipmentMessageEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(32);
            EquipmentMessageEvent errorDataEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(23);

            if (lastTimeOut != null){ // 有超时事件
                WifiSportDataBean lastTimeOutBean = lastTimeOut.getmBean();
                // For example, a stored count of 50 against a new 48 is the same group (50 > 50 is
                // false), while a new 47 starts a new group (50 > 49).
                if (lastTimeOutBean.getmTurnsCount() > dataBean.getmTurnsCount() + 2) { // 用户更换了换组
                    EquipmentMessageEvent errorData = new EquipmentMessageEvent(session.getSessionID(),23,true);
                    if (errorDataEvent != null){
                        // The lost turns are the type 6 count minus the type 13 count, added to
                        // any earlier error total: with an earlier total of 5, type 6 at 30 and
                        // type 13 at 10, the result is 25. The same value goes on the new error
                        // event and on the current message.
                        errorData.setLastErrorTotalData(errorDataEvent.getLastErrorTotalData() + (lastTimeOutBean.getmTurnsCount() - lastChanceEvent.getmBean().getmTurnsCount()));
                        messageEvent.setLastErrorTotalData(errorDataEvent.getLastErrorTotalData() + (lastTimeOutBean.getmTurnsCount() - lastChanceEvent.getmBean().getmTurnsCount()));
                    }else {
                        errorData.setLastErrorTotalData(lastTimeOutBean.getmTurnsCount() - lastChanceEvent.getmBean().getmTurnsCount());
                        messageEvent.setLastErrorTotalData(lastTimeOutBean.getmTurnsCount() - lastChanceEvent.getmBean().getmTurnsCount());
                    }
                    session.addEventMsg(errorData);
                    // Pointing the local at the new event makes the copy step further down use the
                    // updated total, not the older one.
                    errorDataEvent = errorData;

                    if (lastChanceEvent != null){
                        // The stored type 13 event now holds the current reading, so later
                        // differences are measured from the start of the new group.
                        lastChanceEvent.setmBean(messageEvent.getmBean());
                    }
                    messageEvent.setBaseValue(messageEvent.getmBean().getmValue());
                }else { // 无换组
                    if (lastChanceEvent != null){
                        // In the same group, the base count is the turn count held by the latest
                        // type 13 event.
                        messageEvent.setBaseCount(lastChanceEvent.getmBean().getmTurnsCount());
                        messageEvent.setmSportTime(System.currentTimeMillis());
                    }
                }
            }else {// 无超时事件
                messageEvent.setmSportTime(System.currentTimeMillis());
            }
            
            // 累加
            if (baseValueEvent != null){
                messageEvent.setAllGroupTotal(baseValueEvent.getAllGroupTotal());
            }
            if (actionUpdateEquipment != null){
                messageEvent.setKcalFormula(actionUpdateEquipment.getKcalFormula());
                messageEvent.setActionName(actionUpdateEquipment.getActionName());
            }
            if (errorDataEvent != null){
                messageEvent.setLastErrorTotalData(errorDataEvent.getLastErrorTotalData());
            }
            if (lastChanceEvent != null){
                messageEvent.setBaseTime(lastChanceEvent.getBaseTime());
            }
            messageEvent.setGroupCount( lastChanceEvent.getGroupCount());
            // The post comes after every field is filled, so subscribers receive the enriched
            // message.
            EventBus.getDefault().post(messageEvent);
            Log.e(TAG," Ms = " + messageEvent.getmBean().getmMs() + " TurnCount ==  " + messageEvent.getmBean().getmTurnsCount() + " Type = " + messageEvent.getmBean().getmModuleType());
        }

        return true;
    }
}
