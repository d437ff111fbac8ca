/*
 * Settles the current group when the sport is switched. It picks whichever of the latest type 8 or
 * type 6 events is newer and pairs it with its group event (14 for type 8, 13 for type 6) and its
 * error event (22 or 23). These go to SportDataUploadManager.calculateCount, and then that error
 * event's carried total is zeroed. Finally the all-group total in the latest type 25 event is
 * reset to zero.
 */
package com.yk.sport.machine.handle;

import com.yk.sport.machine.SportDataUploadManager;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class SportSwitchAction implements EventProcess {
    @Override
    public boolean procEventInSession(SmSession curSession, SmSession otherSession, EventMsg eventMsg) {
        EquipmentMessageEvent event8 = (EquipmentMessageEvent) curSession.getLastEventMsgByType(8);
        EquipmentMessageEvent event6 = (EquipmentMessageEvent) curSession.getLastEventMsgByType(6);
        EquipmentMessageEvent event13 = (EquipmentMessageEvent) curSession.getLastEventMsgByType(13);
        EquipmentMessageEvent event14 = (EquipmentMessageEvent) curSession.getLastEventMsgByType(14);
        EquipmentMessageEvent event22 = (EquipmentMessageEvent) curSession.getLastEventMsgByType(22);
        EquipmentMessageEvent event23 = (EquipmentMessageEvent) curSession.getLastEventMsgByType(23);
        if (event8 != null && event6 != null){
            // Start times decide the branch, and on equal times the type 6 path is taken.
            if (event8.getEventStartTime() > event6.getEventStartTime()){
                if (event14 != null && event8 != null){
                    SportDataUploadManager.getInstance().calculateCount(event8,event14,event22);
                    if (event22 != null){
                        // The total is cleared only after calculateCount has received it, so it
                        // does not carry into the next group's error event.
                        event22.setLastErrorTotalData(0); // 清空
                    }
                }
            }else {
                if (event13 != null && event6 != null){
                    SportDataUploadManager.getInstance().calculateCount(event6,event13,event23);
                    if (event23 != null){
                        event23.setLastErrorTotalData(0); // 清空
                    }
                }
            }
        }else if (event8 != null && event6 == null){
            if (event14 != null && event8 != null){
                SportDataUploadManager.getInstance().calculateCount(event8,event14,event22);
                if (event22 != null){
                    event22.setLastErrorTotalData(0); // 清空
                }
            }
        }else if (event13 != null && event6 != null){
            SportDataUploadManager.getInstance().calculateCount(event6,event13,event23);
            if (event23 != null){
                event23.setLastErrorTotalData(0); // 清空
            }
        }
        EquipmentMessageEvent event25 = (EquipmentMessageEvent) curSession.getLastEventMsgByType(25);

        if (event25 != null){
            // This reset runs on every call, even when no group was calculated above.
            event25.setAllGroupTotal(0);
        }
        return true;
    }
}
