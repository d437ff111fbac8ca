/*
 * Runs one table-driven state machine that turns equipment events into sport-session handling.
 * Each StateTransition row pairs a state number and an event code with a handler from the handle
 * package, another state number and a millisecond value. A single instance builds StateMachine2
 * from that table and starts it in its constructor, and events reach the machine through
 * pushEvent. MtData2EpData is the handler for event 10 in states 0 and 4, and it pushes a new
 * count (8) or speed (6) event back through getInstance, so the table must keep rows for those
 * codes. destroy drops the shared instance and stops its machine.
 */
package com.yk.sport.machine;

import com.yk.sport.machine.handle.AgainCountUpdate;
import com.yk.sport.machine.handle.AgainSpeedUpdate;
import com.yk.sport.machine.handle.CountDataError;
import com.yk.sport.machine.handle.CountUpdateBussiness;
import com.yk.sport.machine.handle.FirstCountValue;
import com.yk.sport.machine.handle.FirstSpeedValue;
import com.yk.sport.machine.handle.NormalSwitchAction;
import com.yk.sport.machine.handle.SpeedDataError;
import com.yk.sport.machine.handle.SpeedUpdateBussiness;
import com.yk.sport.machine.handle.SportSwitchAction;
import com.yk.sport.machine.handle.SportTimeOut;
import com.yk.sport.machine.handle.TimeOutBaseCountValue;
import com.yk.sport.machine.handle.TimeOutBaseSpeedValue;
import com.yk.sport.machine.handle.UserBindEquipment;
import com.talrovel.statemachine.EventMsg;
import com.talrovel.statemachine.StateMachine2;
import com.talrovel.statemachine.StateTransition;
import com.talrovel.statemachine.TimeoutType;

public class BussinessMap {

    private static final String TAG = "BussinessMap";
    /**
     * Shared instance, created lazily by getInstance and cleared by destroy; MtData2EpData reaches
     * the machine through it.
     */
    private static BussinessMap mBusinessMap = null;

    private long defaultTimeout = 6 * 1000;
    /**
     * Twenty seconds (20 * 1000 ms), used as the fifth argument of most count, speed and error
     * rows. It must stay declared above the table, because instance field initializers run top to
     * bottom and Java rejects a forward reference to it from the table's initializer.
     */
    private long sportTimeout = 20 * 1000;

    // Transition table driving the sport session state machine
    StateTransition[] mBussinessTalbe = {
            new StateTransition(0,
                    2,
                    4,
                    1,
                    3 * 1000,
                    new UserBindEquipment(),
                    "This is a test"),
            new StateTransition(4,
                    6,
                    5,
                    0,
                    -1,
                    new FirstSpeedValue(),
                    "This is a test"),
            new StateTransition(4,
                    8,
                    5,
                    0,
                    -1,
                    new FirstCountValue(),
                    "This is a test"),
            new StateTransition(4,
                    26,
                    4,
                    0,
                    -1,
                    new NormalSwitchAction(),
                    "This is a test"),

            new StateTransition(6,
                    6,
                    2,
                    0,
                    sportTimeout,
                    new TimeOutBaseSpeedValue(),
                    "This is a test"),
            new StateTransition(6,
                    8,
                    2,
                    0,
                    sportTimeout,
                    new TimeOutBaseCountValue(),
                    "This is a test"),
            new StateTransition(6,
                    26,
                    4,
                    0,
                    -1,
                    new NormalSwitchAction(),
                    "This is a test"),

            new StateTransition(5,
                    6,
                    2,
                    0,
                    sportTimeout,
                    new SpeedUpdateBussiness(),
                    "This is a test"),
            new StateTransition(5,
                    8,
                    2,
                    0,
                    sportTimeout,
                    new CountUpdateBussiness(),
                    "This is a test"),
            new StateTransition(5,
                    26,
                    4,
                    0,
                    -1,
                    new NormalSwitchAction(),
                    "This is a test"),

            new StateTransition(2,
                    6,
                    2,
                    0,
                    sportTimeout,
                    new SpeedUpdateBussiness(),
                    "This is a test"),
            new StateTransition(2,
                    8,
                    2,
                    0,
                    sportTimeout,
                    new CountUpdateBussiness(),
                    "This is a test"),
            new StateTransition(2,
                    65535,
                    3,
                    0,
                    -1,
                    new SportTimeOut(),
                    "This is a test"),
            new StateTransition(2,
                    17,
                    2,
                    0,
                    1 * 1000,
                    new CountDataError(),
                    "This is a test"),
            new StateTransition(2,
                    18,
                    2,
                    0,
                    1 * 1000,
                    new SpeedDataError(),
                    "This is a test"),
            new StateTransition(2,
                    26,
                    4,
                    0,
                    1 * 1000,
                    new SportSwitchAction(),
                    "This is a test"),


            new StateTransition(5,
                    33,
                    0,
                    0,
                    -1,
                    new SportTimeOut(),
                    "This is a test"),
            new StateTransition(2,
                    33,
                    0,
                    0,
                    -1,
                    new SportTimeOut(),
                    "This is a test"),
            new StateTransition(6,
                    33,
                    0,
                    0,
                    -1,
                    new SportTimeOut(),
                    "This is a test"),

            new StateTransition(3,
                    6,
                    2,
                    0,
                    sportTimeout,
                    new AgainSpeedUpdate(),
                    "This is a test"),

            new StateTransition(3,
                    8,
                    2,
                    0,
                    sportTimeout,
                    new AgainCountUpdate(),
                    "This is a test"),

            new StateTransition(3,
                    17,
                    2,
                    0,
                    sportTimeout,
                    new CountDataError(),
                    "This is a test"),

            new StateTransition(3,
                    18,
                    2,
                    0,
                    sportTimeout,
                    new SpeedDataError(),
                    "This is a test"),

            new StateTransition(3,
                    26,
                    4,
                    0,
                    sportTimeout,
                    new NormalSwitchAction(),
                    "This is a test"),


            new StateTransition(4,
                    10,
                    4,
                    0,
                    3 * 1000,
                    new MtData2EpData(),
                    "This is a test"),
            new StateTransition(0,
                    10,
                    4,
                    1,
                    3 * 1000,
                    new MtData2EpData(),
                    "This is a test"),
    };

    /**
     * The table is passed with 0 as the starting argument, which is the first argument of the rows
     * for events 2 and 10. It also gets 65535, the event code of the state-2 row handled by
     * SportTimeOut. Being an initializer placed after the table, it sees the table already filled.
     */
    private StateMachine2 mStateMachine = new StateMachine2(
            mBussinessTalbe,
            0,
            65535,
            TimeoutType.STATE_TIMEOUT,
            true);

    public BussinessMap() {
        // The machine starts on construction, so creating an instance through getInstance is
        // enough for it to accept events; debug output is switched off afterwards.
        mStateMachine.startMachine();
        mStateMachine.setDebug(false);
    }

    /**
     * Returns the same instance on every call until destroy resets the reference; the next call
     * after that builds and starts a fresh machine.
     */
    public static BussinessMap getInstance() {
        if (mBusinessMap == null) {
            mBusinessMap = new BussinessMap();
        }

        return mBusinessMap;
    }

    /**
     * Forwards the event to the running machine. MtData2EpData calls this from inside its own
     * handler to push the count or speed event it derives.
     */
    public void pushEvent(EventMsg event) {
        mStateMachine.pushEvent2StateMachine(event);
    }

    /**
     * Diagnostic hook that delegates to dumpSessions of the machine.
     */
    public void printAllBs() {
        mStateMachine.dumpSessions();
    }

    /**
     * Clears the static reference before stopping the machine, so a later getInstance builds a new
     * instance instead of returning this stopped one.
     */
    public void destroy() {
        if (mBusinessMap != null) {
            mBusinessMap = null;
        }

        if (mStateMachine != null) {
            mStateMachine.stopMachine();
        }

    }

}
