/*
 * Restarts a count group when a new count reading arrives. It finds each type 14 event already in
 * the session, adds 1 to its group count, resets its three timestamps to now and sets its base
 * value just below the incoming value. It then copies action data from the latest type 26 event,
 * running totals from the latest type 25 event and the weight flag from the latest type 7 event.
 * Finally it posts the updated event on EventBus. The stored event is changed in place; nothing
 * new is added to the session.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

import org.greenrobot.eventbus.EventBus;

public class AgainCountUpdate implements EventProcess {
    public   static final String TAG = "AgainCountUpdate";
    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {

        if(event instanceof EquipmentMessageEvent){
            EquipmentMessageEvent equipEvent = (EquipmentMessageEvent) event;
            // The incoming event must carry a bean; the log line calls methods on it directly.
            Log.e(TAG," Value = "+equipEvent.getmBean().getmValue()+" Type = "+equipEvent.getmBean().getmModuleType());
            //遍历组队列中的组标识，然后更新数据
            int size = mySession.getEventMsgListSize();
            for (int i = 0; i < size; i++) {
                // Every matching event is updated and posted, so two type 14 events would each be
                // incremented.
                if(mySession.getEventMsg(i).getEventType() == 14) {
                    EquipmentMessageEvent lastSourceData = (EquipmentMessageEvent) mySession.getLastEventMsgByType(25);
                    EquipmentMessageEvent lastWeightEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(7);
                    EquipmentMessageEvent lastSpeedEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(26);

                    EquipmentMessageEvent currentEvent = (EquipmentMessageEvent) mySession.getEventMsg(i);
                    long currentTime = System.currentTimeMillis();
                    currentEvent.setGroupCount(currentEvent.getGroupCount() + 1);
                    currentEvent.setmSportTime(currentTime);
                    currentEvent.setBaseTime(currentTime);
                    currentEvent.setTime(currentTime);
                    //计算出当前组的开始基准值，当前值-1
                    currentEvent.setBaseValue(equipEvent.getmBean().getmValue()-1);
                    if(lastSpeedEvent != null){
                        currentEvent.setActionName(lastSpeedEvent.getActionName());
                        currentEvent.setKcalFormula(lastSpeedEvent.getKcalFormula());
                        currentEvent.setActionId(lastSpeedEvent.getActionId());
                    }
                    //计算当前阻力逻辑
                    float singleMancuernaEnhet = (currentEvent.getmBean().getTimeUnit()*currentEvent.getmBean().getMaxForce()*currentEvent.getmBean().getMaxSpeed())/100000;

                    // Without a type 25 event, the totals and the per-group value keep their old
                    // values, and the value computed above is discarded.
                    if(lastSourceData!= null) {//延用上一组的所有次数和全部累积阻力,单组阻力重新计算

                        currentEvent.setAllGroupTotal(lastSourceData.getAllGroupTotal());
                        currentEvent.setTotalMancuernaEnhet(lastSourceData.getTotalMancuernaEnhet());
                        currentEvent.setmMancuernaEnhet(singleMancuernaEnhet);
                    }

                    if(lastWeightEvent != null){
                        //延用上一次的weightFlag
                        currentEvent.setWeightFlag(lastWeightEvent.getWeightFlag());
                    }

                    //mBean最后再赋值，因为计算单组阻力时要用旧值
                    currentEvent.setmBean(equipEvent.getmBean());

                    // The posted object is the same instance kept in the session, so later
                    // in-place changes affect what subscribers hold.
                    EventBus.getDefault().post(currentEvent);
                }
            }


        }
        // Returns true even when the event is not an EquipmentMessageEvent and nothing was done.
        return true;
    }
}
