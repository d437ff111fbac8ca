/*
 * Each entry takes an EventMsg and returns a boolean; SmSession keeps one as its sm field.
 */
package com.talrovel.statemachine;

/**
 * 状态机的事件入口：普通事件和紧急事件
 */
public interface SmUtils {

    boolean pushEvent2StateMachine(EventMsg msg);

    boolean pushEvent2StateMachineHp(EventMsg msg);
}
