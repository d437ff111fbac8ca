/*
 * Holds one session's state number, its session and state start times, a timeout value with a
 * timed-out flag, and the events added to it in arrival order. Entering a state through
 * setSessionCurState restarts the state clock and clears the flag, while the timeout value changes
 * only through the constructor or setSessionTimeout.
 */
package com.talrovel.statemachine;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态机会话：当前状态、超时设置和收到的事件
 */
public class SmSession {
    private String sessionID;
    /**
     * 0 until setSessionCurState is first called.
     */
    private int curState;
    private long sessionStartTime;
    private long curStateStartTime;
    private long sessionTimeout;
    private boolean ifTimeout = false;
    private SmUtils sm;
    private List<EventMsg> eventMsgList = new ArrayList<EventMsg>();

    public SmSession(String sessionID, long timeout, SmUtils sm) {
        this.sessionID = sessionID;
        this.sessionTimeout = timeout;
        this.sm = sm;
        this.sessionStartTime = System.currentTimeMillis();
        // Both clocks start at the same moment, so a new session's state age equals its session
        // age.
        this.curStateStartTime = this.sessionStartTime;
    }

    public String getSessionID() {
        return sessionID;
    }

    public int getSessionCurState() {
        return curState;
    }

    /**
     * 进入新状态：状态计时重新开始，超时标志清除
     */
    public void setSessionCurState(int state) {
        this.curState = state;
        this.curStateStartTime = System.currentTimeMillis();
        this.ifTimeout = false;
    }

    public long getSessionStartTime() {
        return sessionStartTime;
    }

    public long getCurStateStartTime() {
        return curStateStartTime;
    }

    public long getSessionTimeout() {
        return sessionTimeout;
    }

    public void setSessionTimeout(long timeout) {
        this.sessionTimeout = timeout;
    }

    public boolean getIfTimeout() {
        return ifTimeout;
    }

    public void setIfTimeout(boolean ifTimeout) {
        this.ifTimeout = ifTimeout;
    }

    public void addEventMsg(EventMsg msg) {
        eventMsgList.add(msg);
    }

    public void delAllEventMsg() {
        eventMsgList.clear();
    }

    /**
     * Indexes events in the order added; an index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException.
     */
    public EventMsg getEventMsg(int i) {
        return eventMsgList.get(i);
    }

    public int getEventMsgListSize() {
        return eventMsgList.size();
    }

    /**
     * 最近一个该类型的事件，没有时返回null
     */
    public EventMsg getLastEventMsgByType(int type) {
        // Scans from the newest back, so with types 3, 5, 3 the later 3 is returned.
        for (int i = eventMsgList.size() - 1; i >= 0; i--) {
            if (eventMsgList.get(i).getEventType() == type) {
                return eventMsgList.get(i);
            }
        }
        return null;
    }
}
