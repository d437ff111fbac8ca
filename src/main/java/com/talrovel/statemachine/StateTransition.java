/*
 * Stores one rule's values as given and exposes them through getters; execute passes both sessions
 * and the event to process and returns its answer unchanged. Matching, session lookup by
 * locationPolicy and applying nextState or timeout do not happen in this class.
 */
package com.talrovel.statemachine;

/**
 * 一条状态转换规则：处于curState的会话收到eventType事件时执行process，成功则进入nextState。
 * locationPolicy（0-5）决定按事件的会话id还是按状态查找会话；timeout为进入下一状态后的超时（-1不超时，0保持原值）。
 */
public class StateTransition {
    private int curState;
    private int eventType;
    private int nextState;
    private int locationPolicy;
    private long timeout;
    private EventProcess process;
    private String desc;

    public StateTransition(int curState, int eventType, int nextState, int locationPolicy, long timeout,
                           EventProcess process, String desc) {
        this.curState = curState;
        this.eventType = eventType;
        this.nextState = nextState;
        this.locationPolicy = locationPolicy;
        this.timeout = timeout;
        this.process = process;
        this.desc = desc;
    }

    public int getCurState() {
        return curState;
    }

    public int getEventType() {
        return eventType;
    }

    public int getNextState() {
        return nextState;
    }

    public int getLocationPolicy() {
        return locationPolicy;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean execute(SmSession curSession, SmSession pairSession, EventMsg msg) {
        // process must be set; a null process makes this throw NullPointerException.
        return process.procEventInSession(curSession, pairSession, msg);
    }
}
