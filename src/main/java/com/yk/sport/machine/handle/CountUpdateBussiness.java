/*
 * Handles each regular count reading, which arrives as the incoming event. It compares the reading
 * with the latest type 8 event. If the value fell by more than 2, it logs an error event, rebases
 * the group and restarts the base value; otherwise it inherits the group's base value. It then
 * accumulates the per-group resistance and copies the totals, action fields, group count and base
 * time from the latest type 25, 26 and 14 events. Finally it posts the incoming event, which this
 * handler itself does not add to the session.
 */
package com.yk.sport.machine.handle;

import android.util.Log;

import com.yk.sport.bean.WifiSportDataBean;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

import org.greenrobot.eventbus.EventBus;

public class CountUpdateBussiness implements EventProcess {

    public static String TAG = "CountUpdateBussiness";

    @Override
    public boolean procEventInSession(SmSession mySession, SmSession eventSession, EventMsg event) {

        String sessionID = mySession.getSessionID();
        if (event instanceof EquipmentMessageEvent) {
            EquipmentMessageEvent equipEvent = (EquipmentMessageEvent) event;
            WifiSportDataBean mCurrentBean = equipEvent.getmBean();

            EquipmentMessageEvent lastSourceEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(8);
            EquipmentMessageEvent lastGroupCountEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(14);
            EquipmentMessageEvent lastBaseValueEquipmentEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(25);
            EquipmentMessageEvent lastSpeedEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(26);
            mCurrentBean.getAdvType();
            if(lastSourceEvent != null){

                WifiSportDataBean mLastBean = lastSourceEvent.getmBean();
                //当前值比上一次的值小，这是异常的数据，末次开始的时间不变并且做异常存储
                if(mLastBean.getmValue() > mCurrentBean.getmValue()+2){
                    EquipmentMessageEvent lastExceptionEvent = (EquipmentMessageEvent) mySession.getLastEventMsgByType(22);
                    EquipmentMessageEvent currentExceptionEvent = new EquipmentMessageEvent(sessionID, 22,true);
                    if(lastExceptionEvent != null) {
                        // A type 14 event must exist whenever an error is seen here, because it is
                        // used without a check. For example, a prior total of 4, a last value of
                        // 20 and a group start of 12 give 4 + 8 = 12. If the last value is not
                        // above the group start, the new event keeps 0 rather than the prior
                        // total.
                        if(mLastBean.getmValue() > lastGroupCountEvent.getmBean().getmValue()) {

                            currentExceptionEvent.setLastErrorTotalData(lastExceptionEvent.getLastErrorTotalData() + (mLastBean.getmValue() - lastGroupCountEvent.getmBean().getmValue()));
                        }
                    }else{

                            if(mLastBean.getmValue() > lastGroupCountEvent.getmBean().getmValue()){
                                currentExceptionEvent.setLastErrorTotalData(mLastBean.getmValue() - lastGroupCountEvent.getmBean().getmValue());
                            }



                    }
                    // The error event is added even when its total stayed at 0.
                    mySession.addEventMsg(currentExceptionEvent);

                    if(lastGroupCountEvent != null){
                        lastGroupCountEvent.setmBean(equipEvent.getmBean());
                    }
                    //组内开始值要改变，因为本组出现异常了
                    equipEvent.setBaseValue(equipEvent.getmBean().getmValue());
                }else if(lastGroupCountEvent != null){//正常更新数据

                        // In the normal case the base value comes from the group event and the
                        // sport time is stamped now. Without a type 14 event, neither is set.
                        equipEvent.setBaseValue(lastGroupCountEvent.getBaseValue());
                        equipEvent.setmSportTime(System.currentTimeMillis());

                }

            }else{
                //记录次数开始时间
                equipEvent.setmSportTime(System.currentTimeMillis());

            }
            //单位时间*最大阻力*最大速度,再单组累积 //mancuernaEnhet
            float singleMancuernaEnhet = (equipEvent.getmBean().getTimeUnit()*equipEvent.getmBean().getMaxForce()*equipEvent.getmBean().getMaxSpeed())/100000;
            //获取所有累积阻力和所有累积的次数,如果不为空，则延用上次值
            if(lastBaseValueEquipmentEvent != null) {
                // Totals are only inherited here, never increased.
                equipEvent.setAllGroupTotal(lastBaseValueEquipmentEvent.getAllGroupTotal());
                equipEvent.setTotalMancuernaEnhet(lastBaseValueEquipmentEvent.getTotalMancuernaEnhet());
            }
            if(lastSourceEvent != null){
                // For example, a previous per-group value of 1.5 plus 0.5 from this reading gives
                // 2.0. Without a previous type 8 event, the field keeps whatever the incoming
                // event had.
                float singleGroupMancuernaEnhet = singleMancuernaEnhet+lastSourceEvent.getmMancuernaEnhet();
                equipEvent.setmMancuernaEnhet(singleGroupMancuernaEnhet);
            }
            if(lastSpeedEvent != null){
                equipEvent.setKcalFormula(lastSpeedEvent.getKcalFormula());
                equipEvent.setActionName(lastSpeedEvent.getActionName());
            }
            if (lastGroupCountEvent != null) {
                //拿到最新次数组的值，然后赋值给当前类型的值
                equipEvent.setGroupCount(lastGroupCountEvent.getGroupCount());
                // The group count and base time come from the group event so that subscribers see
                // the group the reading belongs to.
                equipEvent.setBaseTime(lastGroupCountEvent.getBaseTime());

                Log.e(TAG," GroupCount = "+lastGroupCountEvent.getGroupCount()+" BaseValue = "+lastGroupCountEvent.getBaseValue());
            }
            //发布当前次数事件
            EventBus.getDefault().post(equipEvent);
            Log.e(TAG," Value = "+equipEvent.getmBean().getmValue()+" Type = "+equipEvent.getmBean().getmModuleType());
        }

        // Returns true whether or not the event was handled.
        return true;
    }
}
