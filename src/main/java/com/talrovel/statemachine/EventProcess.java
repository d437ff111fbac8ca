/*
 * Implemented per transition and called through StateTransition.execute with both sessions and the
 * event.
 */
package com.talrovel.statemachine;

/**
 * 状态转换时执行的用户处理，返回true时会话进入下一状态
 */
public interface EventProcess {

    boolean procEventInSession(SmSession curSession, SmSession pairSession, EventMsg event);
}
