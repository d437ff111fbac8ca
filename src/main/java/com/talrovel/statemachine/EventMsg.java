/*
 * Carries one event into the state machine and stamps its start time from the clock at
 * construction; a null session id is stored as an empty string, so getSessionID never returns
 * null.
 */
package com.talrovel.statemachine;

import java.util.UUID;

/**
 * 状态机事件：类型、所属会话id（未指定时为空串）、是否请求消息和产生时间
 */
public class EventMsg {
    private String sessionID = "";
    private int eventType;
    private boolean isReq;
    private long eventStartTime;
    private boolean singleInSm;

    public EventMsg(int eventType, boolean isReq) {
        this.eventType = eventType;
        this.isReq = isReq;
        this.eventStartTime = System.currentTimeMillis();
    }

    public EventMsg(String sessionID, int eventType, boolean isReq) {
        this(eventType, isReq);
        setSessionID(sessionID);
    }

    /**
     * A random UUID string for a new session; it is returned, not stored on any event.
     */
    public static String createSessionID() {
        return UUID.randomUUID().toString();
    }

    public int getEventType() {
        return eventType;
    }

    public String getSessionID() {
        return sessionID;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID == null ? "" : sessionID;
    }

    public boolean getIfReqMsg() {
        return isReq;
    }

    public long getEventStartTime() {
        return eventStartTime;
    }

    public void setEventIfSingleInSm(boolean singleInSm) {
        this.singleInSm = singleInSm;
    }
}
