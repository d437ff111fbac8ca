/*
 * Decodes one broadcast sport packet into fields and then serves as a mutable record of them. The
 * constructor runs decodeAdvData, which calls decodeData to read the device type from byte 1,
 * reverse one of five XOR-based key schemes over the bytes after a fixed header, and store the
 * result in mDecodeData. decodeAdvData then reads fields at fixed positions, big-endian for device
 * type 4 and little-endian for types 6 to 120. User, equipment and action fields are never touched
 * by decoding and change only through setters. checkData extracts the 0xFF-type segment from a raw
 * advertisement.
 */
package com.yk.sport.bean;

import com.yk.sport.TrainProject;
import com.yk.sport.utils.AppConstant;

import java.util.List;

public class WifiSportDataBean {
    private static final String TAG = "YkBluetoothDevice";

    /**
     * 设备类型 mDeviceType
     */
    private int mDeviceType;
    /**
     * 设备地址 mGymAddr byte[4]
     */
    private byte[] mGymAddr;
    /**
     * 健身房卡器类型 mModuleType
     */
    private int mModuleType;
    /**
     * 健身器材ID mYkDeviceID
     */
    private int mYkDeviceID;
    /**
     * 运动状态 mStatus
     */
    private int mStatus;
    /**
     * 运动值 mValue
     */
    private int mValue;
    /**
     * 运动时长 mMs
     */
    private int mMs;
    /**
     * 运动圈数
     */
    private int mTurnsCount;
    /**
     * 运动数据 mDecodeData
     */
    private byte[] mDecodeData;
    /**
     * 运动电量 mBattery
     */
    private int mBattery;
    /**
     * 信号强度 mCalculatedRssiIn1m
     */
    private int mCalculatedRssiIn1m;
    /**
     * Decoding never writes routerMac, bandID, mac, sum or advLen; they change only through their
     * setters.
     */
    private byte[] routerMac;
    /**
     * 运动方式
     */
    private int mMotionStatus;

    /**
     * 低电量
     */
    private int mLowpower;
    /**
     * 错误码
     */
    private int mErrorCode;
    /**
     * Decoding always replaces this with a new six-byte array first. It therefore stays
     * zero-filled unless a packet of type 6 to 120 with at least 17 decoded bytes fills it.
     */
    private byte[] mDeviceIdByte;
    /**
     * 固件版本
     */
    private int mFirmwareVersion;
    /**
     * 时间戳
     */
    private long mTimeStamp;
    /**
     * 流水号
     */
    private long mSerialNum;
    /**
     * 密钥
     */
    private int mKey;
    private byte[] bandID;
    private byte[] mac;
    private int rssi;
    private int sum;
    private int advLen;
    /**
     * Decoded byte 7 is the first byte after the seven-byte header, so it passes through the key
     * scheme.
     */
    private int advType;

    public int getmRotatoX() {
        return mRotatoX;
    }

    public void setmRotatoX(int mRotatoX) {
        this.mRotatoX = mRotatoX;
    }

    public int getmRotatoY() {
        return mRotatoY;
    }

    public void setmRotatoY(int mRotatoY) {
        this.mRotatoY = mRotatoY;
    }

    public int getmRotatoZ() {
        return mRotatoZ;
    }

    public void setmRotatoZ(int mRotatoZ) {
        this.mRotatoZ = mRotatoZ;
    }

    /**
     * Set only for device type 9, from unsigned little-endian 16-bit pairs at decoded bytes 19 to
     * 24, so each lies in 0 to 65535.
     */
    private int mRotatoX;
    private int mRotatoY;
    private int mRotatoZ;
    /**
     * Returns early when the decoded length is below the minimum for its branch, leaving the
     * fields at their defaults.
     */
    private void decodeAdvData(byte[] data) { // 解密广播报文
        mDecodeData = decodeData(data);
        mDeviceIdByte = new byte[6];
        // Type 4 packets use big-endian fields starting at decoded byte 4 and need at least 18
        // bytes.
        if (mDeviceType == 4) { // 健身房
            if (mDecodeData.length < 18) {
                return;
            }
            mGymAddr = new byte[4];
            mGymAddr[0] = mDecodeData[4];
            mGymAddr[1] = mDecodeData[5];
            mGymAddr[2] = mDecodeData[6];
            mGymAddr[3] = mDecodeData[7];
            // The 0xff00 and 0xff masks keep sign extension out: bytes 0x01 and 0x2C give 0x012C,
            // which is 300.
            mYkDeviceID = (((mDecodeData[8] << 8) & 0xff00)
                    | (mDecodeData[9] & 0xff));
            // Read as a signed byte, so module types of 0x80 or more come out negative and match
            // none of the cases below.
            mModuleType = mDecodeData[10];
            // Byte 11 packs four fields: bit 7 motion, bit 6 low power, bits 5 to 3 error code and
            // bits 2 to 0 status. For 0xC9 each comes out as 1, because the masks drop the sign
            // bits that the shifts copy in.
            mMotionStatus = ((mDecodeData[11] >> 7) & 0x01);
            mLowpower = ((mDecodeData[11] >> 6) & 0x01);
            mErrorCode = ((mDecodeData[11] >> 3) & 0x07);
            mStatus = mDecodeData[11] & 0x07;

            // These module types read a 32-bit big-endian value from bytes 12 to 15, while types 3
            // and 4 read two 16-bit counters from the same bytes. Any other module type leaves
            // mValue, mMs and mTurnsCount at 0.
            if (mModuleType == 0x01 || mModuleType == 0x05
                    || mModuleType == 0x02 || mModuleType == 0x0a
                    || mModuleType == 0x07 || mModuleType == 0x0b) {
                mValue = ((((mDecodeData[12] & 0xff) << 24) & 0xff000000)
                        | (((mDecodeData[13]) << 16) & 0x00ff0000)
                        | (((mDecodeData[14]) << 8) & 0x0000ff00) | (mDecodeData[15] & 0xff));
            }
            if (mModuleType == 0x03 || mModuleType == 0x04) {
                mMs = (((mDecodeData[12] & 0xff) << 8) & 0x0000ff00)
                        | (mDecodeData[13] & 0xff);
                mTurnsCount = (((mDecodeData[14] & 0xff) << 8) & 0x0000ff00)
                        | (mDecodeData[15] & 0xff);
            }
            // Battery and signal value are copied as signed bytes, so each lies in -128 to 127.
            mBattery = mDecodeData[16];
            mCalculatedRssiIn1m = mDecodeData[17];
        } else if (mDeviceType > 5 && mDeviceType < 121) {
            // Types 6 to 120 need at least 17 decoded bytes for the shared fields; each device
            // type below needs its own longer minimum for its extra fields.
            if (mDecodeData.length < 17) {
                return;
            }
            // These bytes lie inside the header that decoding copies unchanged and are
            // little-endian: 0x34 then 0x12 gives 0x1234, which is 4660.
            mTimeStamp = ((mDecodeData[2] & 0xff))
                    | ((mDecodeData[3] & 0xff) << 8);
            mSerialNum = ((mDecodeData[4] & 0xff))
                    | ((mDecodeData[5] & 0xff) << 8);
            advType = mDecodeData[7];
            mFirmwareVersion = mDecodeData[8];
            // The six ID bytes are reversed, so decoded bytes 9 to 14 of 11 22 33 44 55 66 become
            // 66 55 44 33 22 11.
            mDeviceIdByte[0] = mDecodeData[14];
            mDeviceIdByte[1] = mDecodeData[13];
            mDeviceIdByte[2] = mDecodeData[12];
            mDeviceIdByte[3] = mDecodeData[11];
            mDeviceIdByte[4] = mDecodeData[10];
            mDeviceIdByte[5] = mDecodeData[9];
            rssi = mDecodeData[15];
            mStatus = mDecodeData[16];
            if (mDeviceType == 7 && mDecodeData.length >= 18) {
                mValue = ((mDecodeData[17] & 0xff));
            } else if (mDeviceType == 8 && mDecodeData.length >= 25) {
                // A top byte of 0x80 or more fills the sign bit, so these 32-bit counters can read
                // negative.
                mTurnsCount = (mDecodeData[17] & 0xff)
                        | ((mDecodeData[18] & 0xff) << 8)
                        | ((mDecodeData[19] & 0xff) << 16)
                        | ((mDecodeData[20] & 0xff) << 24);
                mMs = (mDecodeData[21] & 0xff)
                        | ((mDecodeData[22] & 0xff) << 8)
                        | ((mDecodeData[23] & 0xff) << 16)
                        | ((mDecodeData[24] & 0xff) << 24);

            } else if (mDeviceType == 9 && mDecodeData.length >= 25) {
                mValue = (mDecodeData[17] & 0xff)
                        | ((mDecodeData[18] & 0xff) << 8);
                mRotatoX = ((mDecodeData[19] & 0xff))
                        | ((mDecodeData[20] & 0xff) << 8);
                mRotatoY = ((mDecodeData[21] & 0xff))
                        | ((mDecodeData[22] & 0xff) << 8);
                mRotatoZ = ((mDecodeData[23] & 0xff))
                        | ((mDecodeData[24] & 0xff) << 8);
            } else if (mDeviceType == 10 && mDecodeData.length >= 21) {
                mValue = ((mDecodeData[17] & 0xff))
                        | ((mDecodeData[18] & 0xff) << 8)
                        | ((mDecodeData[19] & 0xff) << 16)
                        | ((mDecodeData[20] & 0xff) << 24);
            } else if ((mDeviceType == 6
                    || mDeviceType == 11
                    || mDeviceType == 12
                    || mDeviceType == 13) && mDecodeData.length >= 25) {

                // Shifting before masking with 0xff00 gives the same result as masking first: 0x10
                // then 0x27 gives 0x2710, which is 10000.
                mValue = ((mDecodeData[17] & 0xff))
                        | ((mDecodeData[18] << 8) & 0xff00);
                timeUnit = mDecodeData[19] & 0xff;
                maxForce = (mDecodeData[20] & 0xff)
                        | ((mDecodeData[21] << 8) & 0xff00);
                maxSpeed = (mDecodeData[22] & 0xff);
                maxRange = (mDecodeData[23] & 0xff)
                        | ((mDecodeData[24] << 8) & 0xff00);
            }


        }

    }

    public int getTimeUnit() {
        return timeUnit;
    }

    public void setTimeUnit(int timeUnit) {
        this.timeUnit = timeUnit;
    }

    /**
     * Set only by the branch for types 6, 11, 12 and 13, like maxForce, maxSpeed and maxRange; all
     * four stay 0 for every other packet.
     */
    private int timeUnit;                              /** 最大力量 intv */

    public int getMaxForce() {
        return maxForce;
    }

    public void setMaxForce(int maxForce) {
        this.maxForce = maxForce;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getMaxRange() {
        return maxRange;
    }

    public void setMaxRange(int maxRange) {
        this.maxRange = maxRange;
    }

    private int maxForce;                  /** 最大速度 intv */
    private int maxSpeed;                  /** 最大运动范围 intv */
    private int maxRange;

    private String mGymAddress;

    public String getmGymAddress() {
        return mGymAddress;
    }

    public void setmGymAddress(String mGymAddress) {
        this.mGymAddress = mGymAddress;
    }

    /**
     * 设备解密运动数据
     */
    private byte[] decodeData(byte[] data) {
        // Packets shorter than two bytes come back unchanged and mDeviceType stays 0, so
        // decodeAdvData matches no branch.
        if (data.length < 2) {
            return data;
        }
        // Read as a signed byte, so a raw 0x84 reads as -124 and counts neither as a gym packet
        // nor as a type 6 to 120 packet.
        mDeviceType = data[1];
        byte[] out = new byte[data.length];
        int offset = 0;
        int keyIndex;
        // Gym packets have a four-byte plain header with the key index in byte 3; all others have
        // a seven-byte header with it in byte 6.
        if (mDeviceType == 4) { // 4表示健身房类型
            if (data.length < 4) {
                return data;
            }
            offset = 4;
            // Masking to 0 to 255 keeps the remainder non-negative, so mKey is always 0 to 4 and
            // exactly one decoding loop runs.
            keyIndex = ((int) data[3]) & 0xff;
            mKey = keyIndex % 5;
        } else {
            if (data.length < 7) {
                return data;
            }
            offset = 7;
            keyIndex = ((int) data[6]) & 0xff;
            // A key index of 0xff returns the raw packet, so decodeAdvData parses undecoded bytes
            // and mKey keeps its earlier value.
            if (keyIndex == 0xff ) {
                return data;
            } else {
                mKey = keyIndex % 5;
            }
        }

        // Every scheme copies the header bytes and cycles through eight key bytes by (i - offset)
        // % 8, so the byte at offset + 9 uses key byte 1.
        if (mKey == 0) { //密钥是keys
            for (int i = 0; i < data.length; i++) {
                if (i < offset) {
                    out[i] = data[i];
                } else {
                    out[i] = (byte) (data[i] ^ keyIndex ^ AppConstant.KEYS[(i - offset)
                            % 8]);
                }
            }
        } else if (mKey == 1) {  //密钥是SSKeys[x/5]
            for (int i = 0; i < data.length; i++) {
                if (i < offset) {
                    out[i] = data[i];
                } else {
                    // The SSKeys row is (keyIndex / 5) % 50, so a key index of 6 gives mKey 1 and
                    // row 1.
                    out[i] = (byte) (data[i] ^ AppConstant.SSKeys[(keyIndex / 5) % 50][(i - offset)
                            % 8]);
                }
            }
        } else if (mKey == 2) {
            for (int i = 0; i < data.length; i++) {
                if (i < offset) {
                    out[i] = data[i];
                } else if (i == offset) {
                    out[i] = (byte) (data[i] ^ keyIndex ^ AppConstant.KEYS[0]);
                } else {
                    // XORs with the previous raw input byte, not the previous output. Each output
                    // byte thus depends only on input bytes.
                    out[i] = (byte) (data[i] ^ data[i - 1] ^ AppConstant.KEYS[(i - offset)
                            % 8]);
                }
            }
        } else if (mKey == 3) {
            for (int i = 0; i < data.length; i++) {
                if (i < offset) {
                    out[i] = data[i];
                } else if (i == offset) { //第一位与秘钥的异或结果再和SSKeys异或
                    // Chains like mode 2 but uses the SSKeys row instead of KEYS; a key index of
                    // 23 gives mKey 3 and row 4.
                    out[i] = (byte) (data[i]
                            ^ AppConstant.SSKeys[(keyIndex / 5) % 50][(i - offset)
                            % 8] ^ keyIndex);
                } else { // 当前位与前一位异或结果再和SSKeys异或
                    out[i] = (byte) (data[i]
                            ^ AppConstant.SSKeys[(keyIndex / 5) % 50][(i - offset)
                            % 8] ^ data[i - 1]);
                }
            }
        } else if (mKey == 4) {
            for (int i = 0; i < data.length; i++) {
                if (i < offset) {
                    out[i] = data[i];
                } else {
                    // XORs with the key index, then subtracts the key byte; the cast keeps the low
                    // eight bits, so the subtraction wraps around.
                    out[i] = (byte) (((data[i] ^ keyIndex) - AppConstant.KEYS[(i - offset)
                            % 8]));
                }
            }
        }
        // Returns a new array and leaves the input unchanged; only the early returns hand back the
        // input array itself.
        return out;

    }

    /**
     * Decoding never writes userId or the equipment, action and coefficient fields below; they
     * hold only what setters put in.
     */
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocationDeviceId() {
        return locationDeviceId;
    }

    public void setLocationDeviceId(String locationDeviceId) {
        this.locationDeviceId = locationDeviceId;
    }

    private String locationDeviceId;

    List<TrainProject> trainActionList;

    public List<TrainProject> getTrainActionList() {
        return trainActionList;
    }

    public void setTrainActionList(List<TrainProject> trainActionList) {
        this.trainActionList = trainActionList;
    }

    public int getCountUnit() {
        return countUnit;
    }

    public void setCountUnit(int countUnit) {
        this.countUnit = countUnit;
    }

    private int countUnit;
    private String equipmentId;
    private String weight;

    public String getEquipmentId() {


        return equipmentId;
    }

    public void setEquipmentId(String equipmentId) {
        this.equipmentId = equipmentId;
    }



    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    private double circle_coefficient;

    public double getCircle_coefficient() {
        return circle_coefficient;
    }

    public void setCircle_coefficient(double circle_coefficient) {
        this.circle_coefficient = circle_coefficient;
    }

    public double getFormulaCoefficient() {
        return formulaCoefficient;
    }

    public void setFormulaCoefficient(double formulaCoefficient) {
        this.formulaCoefficient = formulaCoefficient;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getKcalFormula() {
        return kcalFormula;
    }

    public void setKcalFormula(String kcalFormula) {
        this.kcalFormula = kcalFormula;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    private double formulaCoefficient;
    private String actionName;
    private String kcalFormula;
    private String actionId;

    /**
     * All decoding happens here, once; later setter calls overwrite decoded fields without
     * rerunning it. A null array throws NullPointerException at data.length in decodeData.
     */
    public WifiSportDataBean(byte[] data) {
        super();

        decodeAdvData(data);


    }

    public int getmFirmwareVersion() {
        return mFirmwareVersion;
    }

    public void setmFirmwareVersion(int mFirmwareVersion) {
        this.mFirmwareVersion = mFirmwareVersion;
    }

    public long getmTimeStamp() {
        return mTimeStamp;
    }

    public void setmTimeStamp(long mTimeStamp) {
        this.mTimeStamp = mTimeStamp;
    }

    public long getmSerialNum() {
        return mSerialNum;
    }

    public void setmSerialNum(long mSerialNum) {
        this.mSerialNum = mSerialNum;
    }

    public int getmKey() {
        return mKey;
    }

    public void setmKey(int mKey) {
        this.mKey = mKey;
    }

    public byte[] getBandID() {
        return bandID;
    }

    public void setBandID(byte[] bandID) {
        this.bandID = bandID;
    }

    public byte[] getmDeviceIdByte() {
        return mDeviceIdByte;
    }

    public void setmDeviceIdByte(byte[] mDeviceIdByte) {
        this.mDeviceIdByte = mDeviceIdByte;
    }

    /**
     * 从广播数据中取出类型为0xFF的数据段
     */
    public byte[] checkData(byte[] data) {

        // Walks advertisement segments, each a length byte followed by that many bytes of type and
        // payload; offet indexes the current length byte.
        int offet = 0;
        while (offet + 1 < data.length) {
            int len = data[offet] & 0xff;
            // -1 is the 0xFF type byte, and the payload is the len - 1 bytes after it. So 02 01 06
            // 05 FF AA BB CC DD skips the first segment and returns AA BB CC DD.
            if (data[offet + 1] == -1) {
                // A zero length or a segment running past the array returns null rather than a
                // partial copy.
                if (len < 1 || offet + 1 + len > data.length) {
                    return null;
                }
                byte[] temp = new byte[len - 1];
                System.arraycopy(data, offet + 2, temp, 0, len - 1);
                return temp;
            }
            // Skips the length byte plus len bytes; a zero length byte or the end of the data
            // stops the walk with null.
            offet += len + 1;
            if (offet >= data.length || data[offet] == 0) {
                break;
            }

        }

        return null;
    }

    public int getmDeviceType() {
        return mDeviceType;
    }

    public void setmDeviceType(int mDeviceType) {
        this.mDeviceType = mDeviceType;
    }

    public byte[] getmGymAddr() {
        return mGymAddr;
    }

    public void setmGymAddr(byte[] mGymAddr) {
        this.mGymAddr = mGymAddr;
    }

    public int getmModuleType() {
        return mModuleType;
    }

    public void setmModuleType(int mModuleType) {
        this.mModuleType = mModuleType;
    }

    public int getmYkDeviceID() {
        return mYkDeviceID;
    }

    public void setmYkDeviceID(int mYkDeviceID) {
        this.mYkDeviceID = mYkDeviceID;
    }

    public int getmStatus() {
        return mStatus;
    }

    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getmValue() {
        return mValue;
    }

    public void setmValue(int mValue) {
        this.mValue = mValue;
    }

    public int getmMs() {
        return mMs;
    }

    public int getmTurnsCount() {
        return mTurnsCount;
    }

    public void setmTurnsCount(int mTurnsCount) {
        this.mTurnsCount = mTurnsCount;
    }

    public void setmMs(int mMs) {
        this.mMs = mMs;
    }

    public byte[] getmDecodeData() {
        return mDecodeData;
    }

    public void setmDecodeData(byte[] mDecodeData) {
        this.mDecodeData = mDecodeData;
    }

    public byte[] getRouterMac() {
        return routerMac;
    }

    public void setRouterMac(byte[] routerMac) {
        this.routerMac = routerMac;
    }

    public byte[] getMac() {
        return mac;
    }

    public void setMac(byte[] mac) {
        this.mac = mac;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getAdvLen() {
        return advLen;
    }

    public void setAdvLen(int advLen) {
        this.advLen = advLen;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public int getAdvType() {
        return advType;
    }

    public void setAdvType(int advType) {
        this.advType = advType;
    }

    public int getmBattery() {
        return mBattery;
    }

    public void setmBattery(int mBattery) {
        this.mBattery = mBattery;
    }
}
