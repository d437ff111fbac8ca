/*
 * Forwards the saving and listing of nine measurement types, each with one save method and two
 * list methods. Every call is passed to the matching monitor helper returned by its getInstance().
 * The two-argument list methods pass the order string "asc" to the three-argument form, so callers
 * that need another order must use the three-argument overload. Monitor holds no state of its own;
 * storage, paging and how the order string is read are left to the helpers.
 */
package com.galrarel.kys.db;

import com.galrarel.kys.db.monitor.MBalanceDaoHelper;
import com.galrarel.kys.db.monitor.MBloodGlucoseDaoHelper;
import com.galrarel.kys.db.monitor.MBloodPressureDaoHelper;
import com.galrarel.kys.db.monitor.MBodyFatDaoHelper;
import com.galrarel.kys.db.monitor.MCholesterolDaoHelper;
import com.galrarel.kys.db.monitor.MGripStrengthDaoHelper;
import com.galrarel.kys.db.monitor.MUricAcidDaoHelper;
import com.galrarel.kys.db.monitor.MVitalCapacityDaoHelper;
import com.galrarel.kys.db.monitor.MWaistHeightDaoHelper;
import com.galrarel.kys.db.monitor.dao.Balance;
import com.galrarel.kys.db.monitor.dao.BloodGlucose;
import com.galrarel.kys.db.monitor.dao.BloodPressure;
import com.galrarel.kys.db.monitor.dao.BodyFat;
import com.galrarel.kys.db.monitor.dao.Cholesterol;
import com.galrarel.kys.db.monitor.dao.GripStrength;
import com.galrarel.kys.db.monitor.dao.UricAcid;
import com.galrarel.kys.db.monitor.dao.VitalCapacity;
import com.galrarel.kys.db.monitor.dao.WaistHeight;

import java.util.List;

public class Monitor {
    /**
     * The constructor does nothing, and instances are interchangeable because every method reaches
     * storage only through the static helper accessors.
     */
    public Monitor() {

    }

    //血压
    public void saveBP(BloodPressure bloodPressure) {
        // The helper is fetched on each call rather than cached, so the record goes to whatever
        // getInstance() returns at call time.
        MBloodPressureDaoHelper.getInstance().addData(bloodPressure);
    }

    public List<BloodPressure> getBPList(int page, int limit) {
        // The default order is the literal "asc"; every two-argument list method below uses the
        // same default.
        return getBPList(page, limit, "asc");
    }

    public List<BloodPressure> getBPList(int page, int limit, String order) {
        // page and limit are passed through unchecked, so any range rules for them belong to
        // getDataList.
        return MBloodPressureDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //血糖
    public void saveBG(BloodGlucose bloodGlucose) {
        // This follows the same forwarding pattern as saveBP; there is no null check here, so null
        // handling depends on the helper's addData.
        MBloodGlucoseDaoHelper.getInstance().addData(bloodGlucose);
    }

    public List<BloodGlucose> getBGList(int page, int limit) {
        return getBGList(page, limit, "asc");
    }

    public List<BloodGlucose> getBGList(int page, int limit, String order) {
        return MBloodGlucoseDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //体脂
    public void saveBF(BodyFat bodyFat) {
        MBodyFatDaoHelper.getInstance().addData(bodyFat);
    }

    public List<BodyFat> getBFList(int page, int limit) {
        return getBFList(page, limit, "asc");
    }

    public List<BodyFat> getBFList(int page, int limit, String order) {
        return MBodyFatDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //胆固醇
    public void saveCH(Cholesterol cholesterol) {
        MCholesterolDaoHelper.getInstance().addData(cholesterol);
    }

    public List<Cholesterol> getCHList(int page, int limit) {
        return getCHList(page, limit, "asc");
    }

    public List<Cholesterol> getCHList(int page, int limit, String order) {
        // The order string reaches the helper unchanged; Monitor does not check it against "asc"
        // or any other value.
        return MCholesterolDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //手握力
    public void saveGS(GripStrength gripStrength) {
        MGripStrengthDaoHelper.getInstance().addData(gripStrength);
    }

    public List<GripStrength> getGSList(int page, int limit) {
        return getGSList(page, limit, "asc");
    }

    public List<GripStrength> getGSList(int page, int limit, String order) {
        return MGripStrengthDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //尿酸
    public void saveUA(UricAcid uricAcid) {
        MUricAcidDaoHelper.getInstance().addData(uricAcid);
    }

    public List<UricAcid> getUAList(int page, int limit) {
        return getUAList(page, limit, "asc");
    }

    public List<UricAcid> getUAList(int page, int limit, String order) {
        return MUricAcidDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //肺活量
    public void saveVP(VitalCapacity vitalCapacity) {
        MVitalCapacityDaoHelper.getInstance().addData(vitalCapacity);
    }

    public List<VitalCapacity> getVPList(int page, int limit) {
        return getVPList(page, limit, "asc");
    }

    public List<VitalCapacity> getVPList(int page, int limit, String order) {
        // This is the same three-argument pass-through as the other list methods, with
        // VitalCapacity records.
        return MVitalCapacityDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //腰高比
    public void saveWH(WaistHeight waistHeight) {
        MWaistHeightDaoHelper.getInstance().addData(waistHeight);
    }

    public List<WaistHeight> getWHList(int page, int limit) {
        return getWHList(page, limit, "asc");
    }

    public List<WaistHeight> getWHList(int page, int limit, String order) {
        return MWaistHeightDaoHelper.getInstance().getDataList(page, limit, order);
    }

    //平衡测试
    public void saveBA(Balance balance) {
        // Balance records follow the same save and list pair as the other measurements.
        MBalanceDaoHelper.getInstance().addData(balance);
    }

    public List<Balance> getBAList(int page, int limit) {
        return getBAList(page, limit, "asc");
    }

    public List<Balance> getBAList(int page, int limit, String order) {
        return MBalanceDaoHelper.getInstance().getDataList(page, limit, order);
    }
}
