/*
 * Records a count error. It appends a new type 22 event whose running error total adds the gap
 * between the last type 8 reading and the current group's start reading (taken from the latest
 * type 14 event). It then rebases that group event onto the incoming bean, so the next error is
 * measured from this point.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class CountDataError implements EventProcess {
    public static final String TAG = "CountDataError";
    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {
        String sessionID = mySession.getSessionID();
        if(event instanceof EquipmentMessageEvent){
            EquipmentMessageEvent equipEvent = (EquipmentMessageEvent) event;

            Log.e(TAG,"Value = "+equipEvent.getmBean().getmValue()+" Type = "+equipEvent.getmBean().getmModuleType());
            //次数组开始事件，用于计算组内错误次数
            EquipmentMessageEvent baseCountGroupEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(14);
            //该事件用于和本组开始次数相减
            EquipmentMessageEvent lastSourceData = (EquipmentMessageEvent) mySession.getLastEventMsgByType(8);
            //保存的异常个数，用于累积异常变量值
            EquipmentMessageEvent lastErrorEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(22);

            //生成当前数据对象内容，此时是异常
            EquipmentMessageEvent currentMsgEvent = new EquipmentMessageEvent(sessionID, 22,true);
            if(baseCountGroupEvent != null && lastSourceData != null){
                // For example, a previous error total of 3, a last value of 15 and a group start
                // of 12 give 3 + (15 - 12) = 6. With no earlier error event the result is just 3.
                currentMsgEvent.setLastErrorTotalData(lastErrorEvent != null?lastErrorEvent.getLastErrorTotalData()+(lastSourceData.getmBean().getmValue()-baseCountGroupEvent.getmBean().getmValue()):(lastSourceData.getmBean().getmValue()-baseCountGroupEvent.getmBean().getmValue()));
            }else if(lastErrorEvent != null){
                currentMsgEvent.setLastErrorTotalData(lastErrorEvent.getLastErrorTotalData());
            }

            // The new error event is appended before the rebase below, so the gap uses the old
            // group start value.
            mySession.addEventMsg(currentMsgEvent);

            //当前值更新
            if(baseCountGroupEvent != null){
                baseCountGroupEvent.setmBean(equipEvent.getmBean());
            }
        }
        return true;
    }
}
