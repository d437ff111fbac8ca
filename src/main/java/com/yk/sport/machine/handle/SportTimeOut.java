/*
 * On a timeout, settles the latest group in the session and adds its count to a running total
 * across groups. It chooses the source the same way as the sport-switch handler: the newer of the
 * type 8 and type 6 events, with its paired group and error events. These go to
 * SportDataUploadManager.calculateCount and then to recordAllGroup. The error event's total is
 * zeroed only after both calls, because recordAllGroup still reads it.
 */
package com.yk.sport.machine.handle;

import com.yk.sport.machine.SportDataUploadManager;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

/**
 * @des  统一发生超时后收到的消息
 */
public class SportTimeOut implements EventProcess {
    public static String TAG = "SportTimeOut";

    @Override
    public boolean procEventInSession(SmSession session, SmSession smSession, EventMsg eventMsg) {

        EquipmentMessageEvent event8 = (EquipmentMessageEvent) session.getLastEventMsgByType(8);
        EquipmentMessageEvent event6 = (EquipmentMessageEvent) session.getLastEventMsgByType(6);
        EquipmentMessageEvent event13 = (EquipmentMessageEvent) session.getLastEventMsgByType(13);
        EquipmentMessageEvent event14 = (EquipmentMessageEvent) session.getLastEventMsgByType(14);
        EquipmentMessageEvent event22 = (EquipmentMessageEvent) session.getLastEventMsgByType(22);
        EquipmentMessageEvent event23 = (EquipmentMessageEvent) session.getLastEventMsgByType(23);
        if (event8 != null && event6 != null){
            // When both events exist, the newer start time wins, and equal times fall to the type
            // 6 branch.
            if (event8.getEventStartTime() > event6.getEventStartTime()){
                if (event14 != null && event8 != null){
                    SportDataUploadManager.getInstance().calculateCount(event8,event14,event22);
                    recordAllGroup(session,event8,event14,event22); // 统计次数
                    if (event22 != null){
                        // The total is cleared only after recordAllGroup has added it to this
                        // group's count.
                        event22.setLastErrorTotalData(0); // 清空
                    }
                }
            }else {
                if (event13 != null && event6 != null){
                    SportDataUploadManager.getInstance().calculateCount(event6,event13,event23);
                    recordAllGroup(session,event6,event13,event23); // 统计次数
                    if (event23 != null){
                        event23.setLastErrorTotalData(0); // 清空
                    }
                }
            }
        }else if (event8 != null && event6 == null){
            if (event14 != null && event8 != null){
                SportDataUploadManager.getInstance().calculateCount(event8,event14,event22);
                recordAllGroup(session,event8,event14,event22); // 统计次数
                if (event22 != null){
                    event22.setLastErrorTotalData(0); // 清空
                }
            }
        }else if (event13 != null && event6 != null){
            SportDataUploadManager.getInstance().calculateCount(event6,event13,event23);
            recordAllGroup(session,event6,event13,event23); // 统计次数
            if (event23 != null){
                event23.setLastErrorTotalData(0); // 清空
            }
        }
        return true;
    }

    /**
     * Derives one group's count from the source event, the group-start event and the error event.
     * It then stores a new type 25 event holding the previous total plus that count. Modules and
     * devices that match neither branch add zero.
     */
    public void recordAllGroup(SmSession session, EquipmentMessageEvent eventBase, EquipmentMessageEvent event, EquipmentMessageEvent eventError) {
        int type = eventBase.getmBean().getmModuleType( );
        int deviceType =  eventBase.getmBean().getmDeviceType( );
        int countAll = 0;

        EquipmentMessageEvent oldEvent = (EquipmentMessageEvent) session.getLastEventMsgByType(25);
        EquipmentMessageEvent newEvent = new EquipmentMessageEvent(session.getSessionID(),25,true);
        newEvent.setEventIfSingleInSm(true);

        // 按数值统计的模块/设备
        if (type == 1 || type == 5 || type == 7
                ||  type == 10 || type == 11 || deviceType == 6
        || deviceType == 10 || deviceType == 11  || deviceType == 12) {
            // The count is the current value minus the group-start event's base value, plus any
            // error total. For example, value 120, base 99 and an error total of 5 give 26.
            if (eventError == null){
                countAll = eventBase.getmBean().getmValue() - event.getBaseValue(); // 每组数据   拿与每轮之差  就是实际数据
            }else {
                countAll = eventBase.getmBean().getmValue() - event.getBaseValue() + eventError.getLastErrorTotalData();
            }
            if (deviceType == 10 || deviceType == 11 || deviceType == 12){
                if (oldEvent != null){
                    // For device types 10 to 12, a second running total adds the source event's
                    // getmMancuernaEnhet value to the one in the previous type 25 event.
                    newEvent.setTotalMancuernaEnhet(oldEvent.getTotalMancuernaEnhet() + eventBase.getmMancuernaEnhet());
                }else {
                    newEvent.setTotalMancuernaEnhet(eventBase.getmMancuernaEnhet());
                }
            }
        } else if (type == 3 || type == 4 || deviceType == 8) { // 按圈数统计的模块/设备
            // At 20 start turns or fewer, the current turn count is taken whole; above 20, the
            // start count is subtracted. So start 30 and current 75 give 45, while start 15 and
            // current 75 give 75.
            if (event.getmBean().getmTurnsCount() <= 20) {
                countAll = eventBase.getmBean().getmTurnsCount() ;
            } else {
                countAll = eventBase.getmBean().getmTurnsCount() - event.getmBean().getmTurnsCount() ;
            }
            if (eventError != null){
                countAll += eventError.getLastErrorTotalData();
            }
        }
        // Without an earlier type 25 event, this group's count starts the total.
        if (oldEvent != null){
            newEvent.setAllGroupTotal(oldEvent.getAllGroupTotal() + countAll);
        }else {
            newEvent.setAllGroupTotal(countAll);
        }
        session.addEventMsg(newEvent);
    }
}
