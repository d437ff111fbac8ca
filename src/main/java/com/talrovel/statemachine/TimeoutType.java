/*
 * Names the two timeout kinds; the enum itself holds no data or logic.
 */
package com.talrovel.statemachine;

/**
 * 超时类型：从会话开始计时，或从进入当前状态计时
 */
public enum TimeoutType {
    SESSION_TIMEOUT,
    STATE_TIMEOUT
}
