/*
 * Opens the first count group. It builds a type 14 event stamped with the current time, with group
 * count 1, the incoming bean, a base value equal to the incoming value and action data from the
 * latest type 26 event. It flags the event with setEventIfSingleInSm(true), stores it in the
 * session and posts it on EventBus. Later count handlers look up and change this stored event.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.bean.WifiSportDataBean;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

import org.greenrobot.eventbus.EventBus;

public class FirstCountValue implements EventProcess {
    public  static String TAG = "FirstCountValue";

    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {

        if(event instanceof EquipmentMessageEvent){
            WifiSportDataBean mBean = ((EquipmentMessageEvent) event).getmBean();
            EquipmentMessageEvent lastAction = (EquipmentMessageEvent) mySession.getLastEventMsgByType(26);
            Log.e(TAG,"Value == "+mBean.getmValue()+" type =="+mBean.getmModuleType());
            EquipmentMessageEvent firstCountEvent = new EquipmentMessageEvent(14,true);
            long currentTime = System.currentTimeMillis();
            firstCountEvent.setmSportTime(currentTime);
            firstCountEvent.setBaseTime(currentTime);
            firstCountEvent.setGroupCount(1);
            // Shares the incoming bean reference; later handlers replace it rather than change it.
            firstCountEvent.setmBean(mBean);
            // The base equals the current value here, so this reading counts as zero.
            // AgainCountUpdate instead uses value - 1.
            firstCountEvent.setBaseValue(mBean.getmValue());
            if(lastAction != null){
                firstCountEvent.setActionName(lastAction.getActionName());
                firstCountEvent.setKcalFormula(lastAction.getKcalFormula());
                firstCountEvent.setActionId(lastAction.getActionId());
            }
            firstCountEvent.setEventIfSingleInSm(true);
            mySession.addEventMsg(firstCountEvent);
            // The object posted is the same one just stored in the session.
            EventBus.getDefault().post(firstCountEvent);

        }
        return true;
    }
}
