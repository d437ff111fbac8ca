/*
 * Records a speed error in the same way as CountDataError, using turn counts. It appends a type 23
 * event whose running total adds the gap between the last type 6 reading and the current speed
 * group's start (taken from the latest type 13 event). It then rebases that group event onto the
 * incoming bean, so the next error is measured from here.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class SpeedDataError implements EventProcess {
    public static final String TAG = "SpeedDataError";
    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {
        String sessionID = mySession.getSessionID();
        if(event instanceof EquipmentMessageEvent){
            EquipmentMessageEvent equipEvent = (EquipmentMessageEvent) event;

            Log.e(TAG,"Value = "+equipEvent.getmBean().getmValue()+" Type = "+equipEvent.getmBean().getmModuleType());
            //速度组开始事件，用于计算组内错误次数
            EquipmentMessageEvent baseSpeedGroupEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(13);
            //上一次的速度数据
            EquipmentMessageEvent lastSpeedData = (EquipmentMessageEvent) mySession.getLastEventMsgByType(6);
            //保存的异常速度最新变量
            EquipmentMessageEvent lastSpeedErrorEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(23);

            //生成当前数据对象内容，此时是异常
            EquipmentMessageEvent currentMsgEvent = new EquipmentMessageEvent(sessionID, 23,true);
            if(baseSpeedGroupEvent != null && lastSpeedData != null){
                // For example, a previous total of 2, a last turn count of 40 and a group start of
                // 35 give 2 + 5 = 7. With no earlier type 23 event the result is 5.
                currentMsgEvent.setLastErrorTotalData(lastSpeedErrorEvent != null?lastSpeedErrorEvent.getLastErrorTotalData()+(lastSpeedData.getmBean().getmTurnsCount()-baseSpeedGroupEvent.getmBean().getmTurnsCount()):(lastSpeedData.getmBean().getmTurnsCount()-baseSpeedGroupEvent.getmBean().getmTurnsCount()));
            }else if(lastSpeedErrorEvent != null){
                currentMsgEvent.setLastErrorTotalData(lastSpeedErrorEvent.getLastErrorTotalData());
            }

            // The error event is appended before the rebase, so the gap above uses the old group
            // start.
            mySession.addEventMsg(currentMsgEvent);

            //当前值更新
            if(baseSpeedGroupEvent != null){
                // The incoming reading becomes the new turn-count baseline for this group.
                baseSpeedGroupEvent.setmBean(equipEvent.getmBean());
            }

        }
        return true;
    }
}
