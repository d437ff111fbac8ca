/*
 * Runs a state machine on its own thread, moving many sessions through a user-supplied
 * StateTransition array. Events arrive through pushEvent2StateMachine, either as Android Handler
 * messages on this thread or via a BoundedQueue polled in a loop, and through
 * pushEvent2StateMachineHp, a small queue drained before each normal event. For each event,
 * processEvent calls findTransition, which stores the chosen rule index and sessions in shared
 * fields. It then calls applyTransition, which runs a matching rule from that index and removes
 * sessions back in the end state, and then checkTimeouts, which queues timeout events for expired
 * sessions. startMachine must be called to start the thread.
 */
package com.talrovel.statemachine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StateMachine2 extends Thread implements SmUtils {
    /**
     * Sessions are kept in creation order; the lookups return the first match, so when two
     * sessions share a state the older one is chosen.
     */
    private List<SmSession> sessions; // 状态机会话列表
    /**
     * curSession and pairSession are written by findTransition and read by applyTransition for the
     * same event, so they only mean something between those two calls inside processEvent.
     */
    private SmSession curSession = null;
    private SmSession pairSession = null;
    private BoundedQueue<EventMsg> queue; // 普通事件接收队列
    private BoundedQueue<EventMsg> highPriorityQueue; // 紧急事件接收队列

    /**
     * checkTimeouts sends events of this type for expired sessions; applyTransition drops such an
     * event for a session that is no longer expired.
     */
    private int timeoutEventType = 0; // 超时事件所需要产生的事件
    private StateTransition[] transitions; // 用户定义的状态转换规则
    private TimeoutType timeoutType; // 超时类型
    /**
     * Serves both as the state a new session starts in and as the state that ends it: a session
     * left in this state after a transition is removed.
     */
    private int endState = 0; //状态机会话生命周期结束条件

    /**
     * Created by run on the machine thread; startMachine polls it until it is non-null, and
     * pushEvent2StateMachine returns false while it is null.
     */
    public Handler handler = null;
    /**
     * applyTransition uses this as its starting index, so rules earlier in the array are never
     * applied to the current event.
     */
    private int transitionIndex = 0; // 记录状态机状态跳转下标
    /**
     * checkTimeouts scans only when more than 1 ms has passed since this time, which means at most
     * once every 2 ms.
     */
    private long lastTimeoutCheck = 0; //超时属性的上一次检测时间
    private boolean handlerMode; //状态机队列模式

    private Timer timer = null;
    private volatile boolean stopped = false;

    private boolean debugLog = false;

    /**
     * 构造方法，默认使用Handler模式
     */
    public StateMachine2(StateTransition[] userTransitions, int endInitState, int timedOutEventType, TimeoutType timeoutType){
        this(userTransitions,endInitState,timedOutEventType,timeoutType,false);
    }

    /**
     * 构造方法，可指定是否使用数组队列模式
     */
    public StateMachine2(StateTransition[] userTransitions, int endInitState, int timedOutEventType, TimeoutType timeoutType, boolean useSimpleQueue){
        this.transitions = userTransitions;
        this.sessions = Collections.synchronizedList(new ArrayList<SmSession>());
        lastTimeoutCheck = 0;

        this.timeoutEventType = timedOutEventType;
        this.endState = endInitState;
        this.timeoutType = timeoutType;

        // Handler mode creates only the Timer and queue mode creates only the 10000-slot queue
        // (9999 usable), so exactly one of timer and queue is non-null.
        this.handlerMode = !useSimpleQueue;
        if (this.handlerMode) {
            //handler模式
            this.timer = new Timer();
        } else {
            //数组队列模式
            queue = new BoundedQueue<EventMsg>(10000);
        }
        // Both modes use this high-priority ring; with 20 slots it holds 19 events before offers
        // are rejected.
        this.highPriorityQueue = new BoundedQueue<EventMsg>(20);
    }

    // 按状态查找会话
    private SmSession findSessionByState(int state) {
        if(this.sessions == null){
            return null;
        }
        for (int i = 0; i < this.sessions.size(); i++) {
            SmSession session = this.sessions.get(i);
            if (session.getSessionCurState() == state) {
                return session;
            }
        }
        return null;
    }

    /**
     * Null and empty IDs match nothing, so a policy-1 rule goes on to createSession, which gives
     * an empty ID a generated one.
     */
    private SmSession findSessionById(String sessionId) {
        if(sessionId == null)
        {
            return null;
        }

        if(sessionId.isEmpty())
        {
            return null;
        }

        if(sessions == null){
            return null;
        }

        for (int i = 0; i < sessions.size(); i++) {
            SmSession session = sessions.get(i);
            if (session.getSessionID().equals(sessionId)) {
                return session;
            }
        }
        return null;
    }

    /**
     * New sessions start in endState, so only rules whose current state is endState can act on
     * them first. The caller copies the final ID, generated or not, back into the event.
     */
    private SmSession createSession(String sessionId, long timeout) {
        SmSession newSession = null;
        String curSessionId = sessionId;

        if (curSessionId.isEmpty()) {
            curSessionId = EventMsg.createSessionID();
        }

        newSession = new SmSession(curSessionId,timeout,this);
        newSession.setSessionCurState(this.endState);
        sessions.add(newSession);
        return newSession;
    }

    private String formatTime(long timeMs) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date tmpDate = new Date(timeMs);
        return formatter.format(tmpDate);
    }

    /**
     * A timeout of -1 disables expiry. With SESSION_TIMEOUT the clock starts at session creation,
     * otherwise at entry to the current state. For example, timeout 5000 with start 1000 expires
     * only from now = 6001, since the test is strictly greater.
     */
    private boolean isSessionTimedOut(long curTimeMs, SmSession session) {
        if (session.getSessionTimeout() != -1) {
            long dist = session.getSessionTimeout();
            long startTime = (this.timeoutType == TimeoutType.SESSION_TIMEOUT) ? session.getSessionStartTime() : session.getCurStateStartTime();

            if (curTimeMs - startTime > dist) {
                return true;
            }
        }
        return false;
    }

    /**
     * Timeout events go through the normal queue, not the high-priority one, and carry the
     * session's ID so findTransition can find the session again.
     */
    private boolean pushTimeoutEvent(SmSession session){
        EventMsg evtMsg = new EventMsg(session.getSessionID(),this.timeoutEventType,true);
        return pushEvent2StateMachine(evtMsg);
    }

    /**
     * Scans rules in array order and stops at the first whose event type matches and whose
     * location policy yields a session. Policy 0 needs an existing session with the event's ID.
     * Policy 1 needs that ID to be new and creates the session, returning false if one exists.
     * Policy 2 acts as 1 for request events and as 0 otherwise. Policies 3 and 4 take the session
     * in the rule's current state plus a partner found by ID, created when absent. Policy 5 takes
     * the session in the rule's current state and writes its ID into the event.
     */
    private boolean findTransition(EventMsg msg){
        // Clears the previous event's results so that no stale session is carried into this one.
        this.transitionIndex = 0;
        this.curSession = null;
        this.pairSession = null;

        int i = 0;
        int ntran = this.transitions.length;

        for (i = 0; i < ntran; i++) {
            if (this.transitions[i].getEventType() != msg.getEventType()) {
                // 1. 先判断事件类型是否相同
                continue;
            }
            // 2. 根据事件类型寻找cur_session
            int curLocationPolicy = this.transitions[i].getLocationPolicy();
            // 策略2：请求消息按策略1处理，否则按策略0处理
            if (curLocationPolicy == 2) {
                if (msg.getIfReqMsg()) {
                    curLocationPolicy = 1;
                } else {
                    curLocationPolicy = 0;
                }
            }
            if (curLocationPolicy == 3 || curLocationPolicy == 4) {
                // 从会话中找到状态匹配的那个
                this.curSession = findSessionByState(this.transitions[i].getCurState());
                if (this.curSession == null) {

                    continue;
                }

                // 根据事件中的session id，看有没有配对的会话
                this.pairSession = findSessionById(msg.getSessionID());

                if (this.pairSession == null) {
                    // 没有找到，那么创建新的会话
                    this.pairSession = createSession(msg.getSessionID(), this.transitions[i].getTimeout());
                    if (this.pairSession == null) {
                        continue;
                    }
                    msg.setSessionID(this.pairSession.getSessionID());
                    this.transitionIndex=i;

                } else {
                    // 找到了配对的会话，则不重置事件中的会话id
                    this.transitionIndex=i;
                    // If the event's ID names the same session that was found by state, there is
                    // no separate partner, and the transition acts on curSession alone.
                    if (this.curSession == this.pairSession) {
                        this.pairSession = null;
                    }
                }
                break;
            } else if (curLocationPolicy == 1) {
                // 按照事件中的session ID，如果没有找到会话，就创建新的会话
                this.curSession = findSessionById(msg.getSessionID());
                if (this.curSession == null) {
                    // 没有找到则创建新的会话
                    this.curSession = createSession(msg.getSessionID(), this.transitions[i].getTimeout());
                    if (this.curSession == null) {
                        continue;
                    }
                    msg.setSessionID(this.curSession.getSessionID());
                }else{/*存在会话id，创建失败*/
                    // A policy-1 rule starts a new session; an event whose ID already exists makes
                    // processEvent skip applyTransition entirely.
                    return false;
                }
                this.transitionIndex=i;break;

            } else if (curLocationPolicy == 0) {
                // 按照事件中的session ID找，没找到则跳过
                this.curSession = findSessionById(msg.getSessionID());
                if (this.curSession != null) {

                    this.transitionIndex=i;
                    break;
                }
            } else if (curLocationPolicy == 5) {
                // 按照状态找
                this.curSession = findSessionByState(this.transitions[i].getCurState());
                if (this.curSession != null) {
                    msg.setSessionID(this.curSession.getSessionID());
                    this.transitionIndex=i;
                    break;
                }
            }
        }
        // After a break, i is the chosen rule; when the scan ends without one, i equals
        // transitions.length and applyTransition finds nothing.
        this.transitionIndex=i;

        return true;
    }

    /**
     * Clears the session's recorded events before dropping it from the list.
     */
    private boolean removeSession(SmSession session){

        session.delAllEventMsg();
        this.sessions.remove(session);
        return true;
    }

    /**
     * Starting at the chosen index, finds the first rule whose current state matches curSession
     * and whose event type matches the event. If execute returns true, the new state, timeout and
     * event record go to pairSession when one exists, otherwise to curSession. Returns true once
     * such a rule is found, even if execute refused it, and false when none is found, including
     * when curSession is null.
     */
    private boolean applyTransition(EventMsg msg){

        SmSession tmpSession;
        int pos=this.transitionIndex;
        int ntran = this.transitions.length;

        for (; pos < ntran; pos++) {

            if (this.curSession != null && this.curSession.getSessionCurState() == this.transitions[pos].getCurState() && msg.getEventType() == this.transitions[pos].getEventType()) {
                // A timeout event is acted on only if the session is still expired at this moment;
                // otherwise the else branch clears the session's timeout flag, letting
                // checkTimeouts queue a fresh one later, and drops the event.
                if (msg.getEventType() != this.timeoutEventType || isSessionTimedOut(System.currentTimeMillis(), this.curSession)) {
                    if (this.transitions[pos].execute(this.curSession, this.pairSession, msg)) {
                        if (this.pairSession != null) {
                            // A rule timeout of 0 leaves the session's existing timeout in place.
                            if (this.transitions[pos].getTimeout() != 0) {
                                this.pairSession.setSessionTimeout(this.transitions[pos].getTimeout());
                            }
                            this.pairSession.addEventMsg(msg);
                            this.pairSession.setSessionCurState(this.transitions[pos].getNextState());

                            // When the rule chosen by findTransition uses policy 3, the
                            // state-matched session returns to endState after handing over to its
                            // partner, which gets it removed just below.
                            if (this.transitions[this.transitionIndex].getLocationPolicy() == 3) {
                                this.curSession.setSessionCurState(this.endState);
                            }
                        } else {
                            if (this.transitions[pos].getTimeout() != 0) {
                                this.curSession.setSessionTimeout(this.transitions[pos].getTimeout());
                            }
                            this.curSession.addEventMsg(msg);
                            this.curSession.setSessionCurState(this.transitions[pos].getNextState());
                        }
                    }

                    // Sessions left in endState after the step are removed, the current one first
                    // and then the partner.
                    if(this.curSession != null && this.curSession.getSessionCurState() == this.endState) {
                        SmLogger.log(debugLog, "SmCore", "dev2 del the seesion："+this.curSession.getSessionID());
                        removeSession(this.curSession);
                        this.curSession = null;
                    }

                    tmpSession = this.curSession;
                    if (this.pairSession != null) {
                        if (this.pairSession.getSessionCurState() == this.endState) {
                            removeSession(this.pairSession);
                            this.pairSession = null;
                        }
                    }

                } else {
                    this.curSession.setIfTimeout(false);
                    SmLogger.log(debugLog, "SmCore", "dev2 the session is not expired,ingore the timeout event,seesion:" + this.curSession.getSessionID());
                    return true;
                }

                return true;
            }

        }

        return false;
    }

    /**
     * Runs each queued high-priority event through processEvent on this thread until the queue is
     * empty, and reports whether any was found.
     */
    private boolean drainHighPriority(){
        boolean msgFlag = false;
        EventMsg msg = highPriorityQueue.poll();
        while (msg != null) {
            msgFlag = true;

            SmLogger.log(debugLog, "SmCore", "dev2 recv HighPriority:"+msg.getEventType()+"ssid:"+msg.getSessionID());
            processEvent(msg);

            msg = highPriorityQueue.poll();
        }

        return msgFlag;
    }

    /**
     * In Handler mode the session's timeout flag limits it to one queued timeout event per expiry.
     * In queue mode an expired session gets a new timeout event on every scan while it stays
     * expired.
     */
    private boolean checkTimeouts(){
        long curTimeMs = System.currentTimeMillis();
        boolean ifTimeout = false;
        SmSession session = null;

        if (curTimeMs - this.lastTimeoutCheck > 1) {

            this.lastTimeoutCheck = curTimeMs;

            int cursize = sessions.size();
            // The loop re-reads sessions.size() on each pass; cursize is used only in the log
            // line.
            for (int j = 0; j < sessions.size(); j++) {
                session = sessions.get(j);
                ifTimeout = isSessionTimedOut(curTimeMs, session);

                if (ifTimeout) {
                    if (this.handlerMode) {
                        if (session.getIfTimeout() == false) {
                            SmLogger.log(debugLog, "SmCore", "dev2 notify2session timeout:"+session.getSessionID()+",start event:"+session.getEventMsg(0).getEventType()+",bssize:"+cursize);
                            pushTimeoutEvent(session);
                            session.setIfTimeout(true);
                        }
                    } else {
                        pushTimeoutEvent(session);
                    }
                }
            }
        }

        return true;
    }

    public void setDebug(boolean dlog){
        debugLog = dlog;
    }


    /**
     * Starts the thread. In Handler mode it then waits for run to create the handler, sleeping 1
     * ms up to 1500 times.
     */
    public boolean startMachine() {

        start();
        if (this.handlerMode) {
            int waittimes = 0;
            while (this.handler == null) {
                try
                {
                    Thread.sleep(1);
                }
                catch(InterruptedException exp)
                {
                    exp.printStackTrace();
                }

                waittimes++;
                if(waittimes >= 1500)
                {
                    break;
                }
            }

            SmLogger.log(debugLog, "SmCore", "dev2 init waitting:" + waittimes + "ms...");

            // Posts an EventMsg(0, true) every 10 ms from the start, so the Handler wakes
            // regularly to drain high-priority events and run checkTimeouts even when no other
            // events arrive.
            this.timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    EventMsg qm = new EventMsg(0, true);
                    pushEvent2StateMachine(qm);
                }

            }, 0, 10);

            // False means the handler was not ready within the wait; the timer still runs, and its
            // pushes return false until the handler exists.
            return this.handler != null;
        } else {
            return true;
        }

    }

    /**
     * Queue mode also calls this with null when its queue is empty; then only the timeout scan
     * runs and false is returned.
     */
    protected boolean processEvent(EventMsg msg){
        boolean retValue = false;

        if (msg != null) {
            // 1. 寻找初始状态，创建会话
            retValue = findTransition(msg);


            // 2. 状态迁移
            if (retValue) {
                retValue = applyTransition(msg);
            }

        }

        // 3. 状态检查
        checkTimeouts();

        return retValue;
    }

    /**
     * 打印所有会话及其事件
     */
    public void dumpSessions() {
        SmSession session;
        // Iterating a Collections.synchronizedList requires holding its lock by hand. The log
        // calls pass true, so the dump prints whatever setDebug was given.
        synchronized (this.sessions) {
            SmLogger.log(true, "SmCore", "dev2 SM===========================session nums:" + this.sessions.size());
            for (int j = 0; j < this.sessions.size(); j++) {
                session = this.sessions.get(j);
                SmLogger.log(true, "SmCore", "dev2 session("+j+"):"+session.getSessionID()+",start:" + this.formatTime(session.getSessionStartTime()) + ",timemoutFlag:" + session.getIfTimeout());

                for (int k = 0; k < session.getEventMsgListSize(); k++) {

                    SmLogger.log(true, "SmCore", "dev2 event("+k+"):"+session.getEventMsg(k).getEventType()+",stime:"+this.formatTime(session.getEventMsg(k).getEventStartTime()));
                }
            }
        }
    }

    /**
     * 停止状态机，仅对数组队列模式有效
     */
    public boolean stopMachine() {

        if(!this.handlerMode)
        {
            this.stopped = true;
        }
        return true;
    }

    /**
     * 提交普通事件到状态机进行处理
     */
    @Override
    public boolean pushEvent2StateMachine(EventMsg obj) {
        // In Handler mode this returns false until run has created the handler; in queue mode it
        // always returns true.
        if (this.handlerMode) {
            if (this.handler != null) {
                Message msg = new Message();
                msg.obj = obj;
                this.handler.sendMessage(msg);
            } else {
                return false;
            }
        } else {
            queue.offer(obj);
        }

        return true;
    }

    /**
     * 提交紧急事件到状态机进行处理
     */
    @Override
    public boolean pushEvent2StateMachineHp(EventMsg obj) {
        if(obj != null)
        {
            highPriorityQueue.offer(obj);
            return true;
        }
        return false;
    }

    @Override
    public void run() {

        // Looper.prepare binds a Looper to this thread so the new Handler attaches to it;
        // Looper.loop then blocks here, delivering each Message to handleMessage.
        if (this.handlerMode) {
            Looper.prepare();
            SmLogger.log(debugLog, "SmCore", "dev2 running statemachine thread...");
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    // High-priority events are handled before the message that woke the handler,
                    // whether that message is a timer tick or a real event.
                    drainHighPriority();

                    EventMsg qm = (EventMsg) msg.obj;
                    if (qm.getEventType() != 0) {
                        SmLogger.log(debugLog, "SmCore", "dev2 recv eventType:"+qm.getEventType());
                    }
                    processEvent(qm);
                }
            };
            Looper.loop();
        } else {
            EventMsg qm;
            // Queue mode loops without sleeping, draining both queues and calling processEvent on
            // every pass, even with nothing queued, until stopMachine sets stopped.
            while (!this.stopped) {
                drainHighPriority();

                qm = queue.poll();
                if (qm != null) {
                    SmLogger.log(debugLog, "SmCore", "dev2 recv eventType:"+qm.getEventType()+"ssid:"+qm.getSessionID());
                }
                processEvent(qm);
            }
        }

    }

}
