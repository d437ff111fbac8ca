/*
 * Holds a gym equipment response as a tree of plain beans. The top level carries a result code, a
 * message, a version and two flags, plus a GymInfoBean with the club and its list of training
 * equipment. Each equipment entry lists its magic sticks, each stick lists serial-number and
 * weight pairs, and each equipment also lists its training actions. No method computes anything:
 * every accessor only reads or writes its own field, so unset object and list fields stay null and
 * unset numbers stay zero.
 */
package com.yk.sport.bean;

import java.util.List;

public class GymEquipmentData {

    /**
     * Status code and message travel with the payload; nothing in this class checks them, so a
     * caller must inspect them itself before relying on gymInfo.
     */
    private int code;
    private String message;
    private GymInfoBean gymInfo;
    /**
     * 版本号
     */
    private int  version ;
    /**
     * Plain flags that default to false; the setters drop the is prefix, so setBox(true) makes
     * isBox() return true.
     */
    private boolean isBox;
    /**
     * 是否是父亲
     */
    private boolean isFather;
    public boolean isBox() {
        return isBox;
    }

    public void setBox(boolean box) {
        isBox = box;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public boolean isFather() {
        return isFather;
    }

    public void setFather(boolean father) {
        isFather = father;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public GymInfoBean getGymInfo() {
        return gymInfo;
    }

    public void setGymInfo(GymInfoBean gymInfo) {
        this.gymInfo = gymInfo;
    }

    /**
     * Non-static inner class, so building one directly needs an enclosing GymEquipmentData
     * instance, as in outer.new GymInfoBean(). The same holds for every nested bean here except
     * TrainingActionListBean.
     */
    public class GymInfoBean {

        private ClubBean club;
        /**
         * Null until set; code walking the equipment list must handle both null and an empty list.
         */
        private List<TrainingEquipmentsBean> trainingEquipments;

        public List<TrainingEquipmentsBean> getTrainingEquipments() {
            return trainingEquipments;
        }

        public void setTrainingEquipments(List<TrainingEquipmentsBean> trainingEquipments) {
            this.trainingEquipments = trainingEquipments;
        }

        public ClubBean getClub() {
            return club;
        }

        public void setClub(ClubBean club) {
            this.club = club;
        }
    }
    /**
     * Wraps only the club name, which is null until set.
     */
    public class ClubBean {

        private String clubName;

        public String getClubName() {
            return clubName;
        }

        public void setClubName(String clubName) {
            this.clubName = clubName;
        }
    }
    /**
     * One equipment entry. TrainingMagicSticksBean also has fields named equipmentType and
     * deviceId, and TrainingActionListBean has equipmentType, but this class does not keep them in
     * step.
     */
    public class TrainingEquipmentsBean {
        private String trainingEquipmentId;
        private String equipmentName;
        private String equipmentType;
        private String deviceId;
        /**
         * Both coefficients are stored as given and never applied in this file; they read 0.0 when
         * not set.
         */
        private double formulaCoefficient;
        private double circleCoefficient;
        /**
         * Integer settings with no range check here; both default to 0.
         */
        private int countFlag;
        private int countUnit;
        private List<TrainingMagicSticksBean> trainingMagicSticks;
        private List<TrainingActionListBean> trainingActions;

        public List<TrainingActionListBean> getTrainingActions() {
            return trainingActions;
        }

        public void setTrainingActions(List<TrainingActionListBean> trainingActions) {
            this.trainingActions = trainingActions;
        }

        public String getTrainingEquipmentId() {
            return trainingEquipmentId;
        }

        public void setTrainingEquipmentId(String trainingEquipmentId) {
            this.trainingEquipmentId = trainingEquipmentId;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public void setEquipmentName(String equipmentName) {
            this.equipmentName = equipmentName;
        }

        public String getEquipmentType() {
            return equipmentType;
        }

        public void setEquipmentType(String equipmentType) {
            this.equipmentType = equipmentType;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public double getFormulaCoefficient() {
            return formulaCoefficient;
        }

        public void setFormulaCoefficient(double formulaCoefficient) {
            this.formulaCoefficient = formulaCoefficient;
        }

        public double getCircleCoefficient() {
            return circleCoefficient;
        }

        public void setCircleCoefficient(double circleCoefficient) {
            this.circleCoefficient = circleCoefficient;
        }

        public int getCountFlag() {
            return countFlag;
        }

        public void setCountFlag(int countFlag) {
            this.countFlag = countFlag;
        }

        public int getCountUnit() {
            return countUnit;
        }

        public void setCountUnit(int countUnit) {
            this.countUnit = countUnit;
        }

        public List<TrainingMagicSticksBean> getTrainingMagicSticks() {
            return trainingMagicSticks;
        }

        public void setTrainingMagicSticks(List<TrainingMagicSticksBean> trainingMagicSticks) {
            this.trainingMagicSticks = trainingMagicSticks;
        }
    }
    /**
     * The trainingMagicStickWs field is declared after its accessors, which Java allows; the list
     * is null until set.
     */
    public   class TrainingMagicSticksBean {
        private String trainingMagicStickId;
        private String deviceId ;
        private String equipmentType ;

        public String getEquipmentType() {
            return equipmentType;
        }

        public void setEquipmentType(String equipmentType) {
            this.equipmentType = equipmentType;
        }

        public String getTrainingMagicStickId() {
            return trainingMagicStickId;
        }

        public void setTrainingMagicStickId(String trainingMagicStickId) {
            this.trainingMagicStickId = trainingMagicStickId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public List<TrainingMagicStickWs> getTrainingMagicStickWs() {
            return trainingMagicStickWs;
        }

        public void setTrainingMagicStickWs(List<TrainingMagicStickWs> trainingMagicStickWs) {
            this.trainingMagicStickWs = trainingMagicStickWs;
        }

        private List<TrainingMagicStickWs> trainingMagicStickWs;


    }

    /**
     * Pairs a serial number with a weight held as a double; nothing here orders entries or removes
     * duplicates by serial number.
     */
    public class TrainingMagicStickWs {
        private int serialNumber;
        private double weight;

        public int getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }
    }
    /**
     * Declared static, so unlike the other nested beans it can be built without an outer instance.
     */
    public static class TrainingActionListBean{
        private String trainingActionId;
        private String trainingName;
        private String actionImage;
        private String equipmentType;
        /**
         * The formula is held as text only; nothing here parses or evaluates it.
         */
        private String kcalFormula;
        /**
         * Separate from TrainingEquipmentsBean.countUnit; setting one does not change the other.
         */
        private int  countUnit;

        public int getCountUnit() {
            return countUnit;
        }

        public void setCountUnit(int countUnit) {
            this.countUnit = countUnit;
        }

        public String getTrainingName() {
            return trainingName;
        }

        public void setTrainingName(String trainingName) {
            this.trainingName = trainingName;
        }

        public String getActionImage() {
            return actionImage;
        }

        public void setActionImage(String actionImage) {
            this.actionImage = actionImage;
        }

        public String getTrainingActionId() {
            return trainingActionId;
        }

        public void setTrainingActionId(String trainingActionId) {
            this.trainingActionId = trainingActionId;
        }

        public String getEquipmentType() {
            return equipmentType;
        }

        public void setEquipmentType(String equipmentType) {
            this.equipmentType = equipmentType;
        }

        public String getKcalFormula() {
            return kcalFormula;
        }

        public void setKcalFormula(String kcalFormula) {
            this.kcalFormula = kcalFormula;
        }
    }

}
