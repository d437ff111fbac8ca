/*
 * Turns a raw equipment reading carried by event 10 into a follow-up event for the session
 * machine. procEventInSession sorts the reading by module type and device type into a count (8) or
 * speed (6) code, or, for a weight reading, stores a type-7 event in the current session.
 * sendEventMsg then builds a new EquipmentMessageEvent with that code, copies the last stored
 * weight into count events and pushes it through BussinessMap.
 */
package com.yk.sport.machine;

import android.util.Log;

import com.yk.sport.bean.WifiSportDataBean;
import com.yk.sport.machine.event.EquipmentMessageEvent;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.EventProcess;
import com.talrovel.statemachine.SmSession;

public class MtData2EpData implements EventProcess {

    private static final String TAG = "MtData2EpData";

    @Override
    public boolean procEventInSession(SmSession fromSession, SmSession toSession, EventMsg event) {

        Log.i(TAG, "MtData2EpData message eventType:" + event.getEventType() + " DeviceType :");

        // Other event classes are ignored, and the method still returns true.
        if (event instanceof EquipmentMessageEvent) {
            WifiSportDataBean bean = ((EquipmentMessageEvent) event).getmBean();
            int type = bean.getmModuleType();
            int deviceType = bean.getmDeviceType();

            int value = bean.getmValue();

            int advType = bean.getAdvType();
            int countType = 0;
            event.setEventIfSingleInSm(true);


            // Readings with advType 2 skip all classification, so countType stays 0.
            if (advType != 2) {
                // Order matters: module type and device type are tested together here first. A
                // reading with module type 2 but device type 6 is therefore counted as 8 and never
                // reaches the weight branch.
                if (type == 1 || type == 5 || type == 10 || type == 11 || type == 7
                        || deviceType == 6 || deviceType == 10 || deviceType == 11 || deviceType == 12) {
                    // count event
                    countType = 8;
                    Log.e(TAG, "Count sessionId:" + fromSession.getSessionID() + " Value: " + bean.getmValue() + " Key: " + bean.getmKey() + " type == " + type);
                } else if (type == 2 || deviceType == 7) {
                    // Only weight values 1 and 2 create the type-7 event, and countType stays 0.
                    // The stored event keeps the value as its weight flag plus the raw weight
                    // string, which getCurrentWeight later parses and matches against that flag.
                    if (value == 1 || value == 2) {
                        // weight event, kept in the session for later count events
                        event = new EquipmentMessageEvent(7, true);
                        ((EquipmentMessageEvent) event).setWeightFlag(value);
                        ((EquipmentMessageEvent) event).setWeightSource(bean.getWeight());
                        event.setEventIfSingleInSm(true);
                        fromSession.addEventMsg(event);
                    }
                } else if (type == 3 || type == 4 || deviceType == 8) {
                    // speed event
                    countType = 6;
                    Log.e(TAG, "Speed sessionId:" + fromSession.getSessionID() + " Ms: " + bean.getmMs() + " TurnCount == " + bean.getmTurnsCount() + " Key: " + bean.getmKey() + " type == " + type);

                }
            }
            // Called for every EquipmentMessageEvent, so weight readings, advType 2 and unmatched
            // types push an event with code 0.
            sendEventMsg(fromSession, countType, bean);
        }
        return true;
    }

    /**
     * Builds the follow-up event for the reading's user. For count events the weight source and
     * flag come from the latest type-7 event stored in the same session, so a count sent before
     * any weight reading carries neither.
     */
    public void sendEventMsg(SmSession fromSession, int countType, WifiSportDataBean bean) {
        EquipmentMessageEvent msg = new EquipmentMessageEvent(bean.getUserId(), countType, true);
        if (countType == 8) {
            EquipmentMessageEvent eqpEvent = (EquipmentMessageEvent) fromSession.getLastEventMsgByType(7);
            if (eqpEvent != null) {
                msg.setWeightSource(eqpEvent.getWeightSource());
                msg.setWeightFlag(eqpEvent.getWeightFlag());
            }
        }
        long curTime = System.currentTimeMillis();
        msg.setmBean(bean);
        msg.setTime(curTime);
        msg.setEventIfSingleInSm(true);
        // The new event goes back into the shared machine instead of being returned, so the table
        // matches it like any other incoming event.
        BussinessMap.getInstance().pushEvent(msg);
    }

}
