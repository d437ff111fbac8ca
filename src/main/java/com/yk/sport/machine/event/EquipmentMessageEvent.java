/*
 * Holds one equipment reading together with the group and running state that the session handlers
 * copy forward from earlier events. Each handler looks up the latest stored event of a given type,
 * reads its counters, timestamps and action fields, and writes them into a new or incoming event.
 * Events stored in a session are changed in place, including their bean, so a stored event always
 * shows the last values a handler gave it. The class itself has no logic beyond the getters and
 * setters.
 */
package com.yk.sport.machine.event;

import com.yk.sport.bean.WifiSportDataBean;
import com.talrovel.statemachine.EventMsg;

public class EquipmentMessageEvent extends EventMsg {

    /**
     * The raw reading. Handlers swap this reference on stored group and error-baseline events, so
     * a stored event's bean is often newer than the event itself.
     */
    private WifiSportDataBean mBean;
    /**
     * 机器的异常数据 解析的是总值
     */
    private int lastErrorTotalData;
    /**
     * 次数时间单次累计的开始时间
     */
    private long mSportTime;

    /**
     * 单组次数时间累计开始值
     */
    private int baseValue;

    /**
     * 单组累计的总值
     */
    private int totalValue;

    private String weightSource;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Set to the current time in milliseconds by AgainCountUpdate and AgainSpeedUpdate when a
     * stored group event is restarted.
     */
    private long time;

    public int getBaseCount() {
        return baseCount;
    }

    public void setBaseCount(int baseCount) {
        this.baseCount = baseCount;
    }

    private int baseCount;
    /**
     * FirstCountValue and FirstSpeedValue start this at 1, and each Again*Update call adds 1.
     * NormalSwitchAction sets it to 0, so the next restart gives 1 again.
     */
    private int groupCount;

    public int getAllGroupTotal() {
        return allGroupTotal;
    }

    public void setAllGroupTotal(int allGroupTotal) {
        this.allGroupTotal = allGroupTotal;
    }

    /**
     * Carried from the latest type 25 event and never added to here. NormalSwitchAction sets it to
     * 0 on that event.
     */
    private int allGroupTotal;

    public int getGroupCount() {
        return groupCount;
    }

    public void setGroupCount(int groupCount) {
        this.groupCount = groupCount;
    }

    /**
     * AgainCountUpdate copies this from the latest type 7 event, if one exists.
     */
    private int weightFlag;

    public String getKcalFormula() {
        return kcalFormula;
    }

    public void setKcalFormula(String kcalFormula) {
        this.kcalFormula = kcalFormula;
    }

    /**
     * Like actionName and actionId, this is copied from the latest type 26 event when one exists.
     */
    private String kcalFormula;

    public int getWeightFlag() {
        return weightFlag;
    }

    public void setWeightFlag(int weightFlag) {
        this.weightFlag = weightFlag;
    }

    private String actionName;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    private String actionId;

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * 当前组单组累积时间 首次开始启动时间
     */
    private long baseTime;

    public long getBaseTime() {
        return baseTime;
    }

    public void setBaseTime(long baseTime) {
        this.baseTime = baseTime;
    }

    /**
     * Running per-group value. CountUpdateBussiness sets it to the previous type 8 event's value
     * plus timeUnit*maxForce*maxSpeed/100000 of the current reading.
     */
    public float getmMancuernaEnhet() {
        return mMancuernaEnhet;
    }

    public void setmMancuernaEnhet(float mMancuernaEnhet) {
        this.mMancuernaEnhet = mMancuernaEnhet;
    }

    /**
     * 单组mancuernaEnhet
     */
    private float mMancuernaEnhet;

    public float getTotalMancuernaEnhet() {
        return totalMancuernaEnhet;
    }

    public void setTotalMancuernaEnhet(float totalMancuernaEnhet) {
        this.totalMancuernaEnhet = totalMancuernaEnhet;
    }

    /**
     * 全部累积
     */
    private float totalMancuernaEnhet;

    /**
     * FirstCountValue and FirstSpeedValue use this form without a session ID; the error handlers
     * use the session form below.
     */
    public EquipmentMessageEvent(int type, boolean b) {
        super(type, b);
    }

    public EquipmentMessageEvent(String sessionID, int type, boolean b) {
        super(sessionID, type, b);
    }

    public WifiSportDataBean getmBean() {
        return mBean;
    }

    public void setmBean(WifiSportDataBean mBean) {
        this.mBean = mBean;
    }

    /**
     * Running error sum stored on type 22 and type 23 events. Each new error event builds on the
     * value of the previous one.
     */
    public int getLastErrorTotalData() {
        return lastErrorTotalData;
    }

    public void setLastErrorTotalData(int lastErrorTotalData) {
        this.lastErrorTotalData = lastErrorTotalData;
    }

    public long getmSportTime() {
        return mSportTime;
    }

    public void setmSportTime(long mSportTime) {
        this.mSportTime = mSportTime;
    }

    public int getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(int baseValue) {
        this.baseValue = baseValue;
    }

    public int getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(int totalValue) {
        this.totalValue = totalValue;
    }

    public String getWeightSource() {
        return weightSource;
    }

    public void setWeightSource(String weightSource) {
        this.weightSource = weightSource;
    }
}
