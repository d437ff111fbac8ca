// Stand-in for the Contec SP10W spirometer SDK (cn.com.contec.jar, a vendor jar no registry serves), written from the
// project's caller devices/vitalcapacity/VitalCapacityHelper: parses the device's answers in the frame format
// documented at the top of DeviceCommand.java (which also lists the return values of arrangeMessage).
package cn.com.contec.jar.sp10w;

import cn.com.contec.jar.cases.ParamInfo;
import cn.com.contec.jar.cases.PatientInfo;

import java.util.ArrayList;
import java.util.List;

/** Parses a buffer of received bytes into the first complete answer; records go to mDeviceDataJarsList. */
public class DevicePackManager {

    private static final int RESULT_NONE = 0;
    private static final int RESULT_RECORDS = 1;
    private static final int RESULT_NO_DATA = 2;
    private static final int RESULT_TIME_OK = 3;
    private static final int RESULT_TIME_FAIL = 4;
    private static final int RESULT_DELETE_OK = 5;
    private static final int RESULT_DELETE_FAIL = 6;
    private static final int RESULT_DATE_OK = 7;
    private static final int RESULT_DATE_FAIL = 8;

    private static final int ANS_DATE = 0x81;
    private static final int ANS_TIME = 0x82;
    private static final int ANS_NUMBER_OF_DATA = 0x83;
    private static final int ANS_DATA_HEADER = 0x84;
    private static final int ANS_DATA_RECORD = 0x85;
    private static final int ANS_DELETE = 0x86;

    /** The records of the last complete data answer. */
    public List<DeviceDataJar> mDeviceDataJarsList = new ArrayList<>();
    /** The count of the last number-of-data answer, -1 before one. */
    public int mNumberOfData = -1;

    /**
     * Reads the first len bytes of buf and returns the first complete answer's code (see DeviceCommand), or 0 when
     * no answer is complete yet.
     */
    public int arrangeMessage(byte[] buf, int len) {
        int pos = 0;
        int expectedRecords = -1;
        List<DeviceDataJar> records = new ArrayList<>();
        while (true) {
            while (pos < len && (buf[pos] & 0xFF) != DeviceCommand.HEAD) {
                pos++;
            }
            if (pos + 3 > len) {
                return RESULT_NONE;
            }
            int cmd = buf[pos + 1] & 0xFF;
            int payloadLength = buf[pos + 2] & 0xFF;
            int end = pos + 3 + payloadLength;
            if (end >= len) {
                return RESULT_NONE;
            }
            int sum = cmd + payloadLength;
            for (int i = pos + 3; i < end; i++) {
                sum += buf[i] & 0xFF;
            }
            if ((sum & 0xFF) != (buf[end] & 0xFF)) {
                pos++;
                continue;
            }
            int p = pos + 3;
            pos = end + 1;
            switch (cmd) {
                case ANS_DATE:
                    return status(buf, p, payloadLength) ? RESULT_DATE_OK : RESULT_DATE_FAIL;
                case ANS_TIME:
                    return status(buf, p, payloadLength) ? RESULT_TIME_OK : RESULT_TIME_FAIL;
                case ANS_DELETE:
                    return status(buf, p, payloadLength) ? RESULT_DELETE_OK : RESULT_DELETE_FAIL;
                case ANS_NUMBER_OF_DATA:
                    if (payloadLength >= 2) {
                        mNumberOfData = (buf[p] & 0xFF) << 8 | (buf[p + 1] & 0xFF);
                    }
                    break;
                case ANS_DATA_HEADER:
                    expectedRecords = payloadLength >= 1 ? buf[p] & 0xFF : 0;
                    records.clear();
                    if (expectedRecords == 0) {
                        mDeviceDataJarsList = new ArrayList<>();
                        return RESULT_NO_DATA;
                    }
                    break;
                case ANS_DATA_RECORD:
                    if (expectedRecords > 0 && payloadLength >= 8) {
                        records.add(record(buf, p));
                        if (records.size() == expectedRecords) {
                            mDeviceDataJarsList = records;
                            return RESULT_RECORDS;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static boolean status(byte[] buf, int p, int payloadLength) {
        return payloadLength >= 1 && buf[p] == 0;
    }

    private static DeviceDataJar record(byte[] buf, int p) {
        DeviceDataJar jar = new DeviceDataJar();
        PatientInfo info = new PatientInfo();
        info.mYear = buf[p] & 0xFF;
        info.mMonth = buf[p + 1] & 0xFF;
        info.mDay = buf[p + 2] & 0xFF;
        info.mHour = buf[p + 3] & 0xFF;
        info.mMin = buf[p + 4] & 0xFF;
        info.mSecond = buf[p + 5] & 0xFF;
        ParamInfo param = new ParamInfo();
        param.mFVC = ((buf[p + 6] & 0xFF) << 8 | (buf[p + 7] & 0xFF)) / 1000f;
        jar.mPatientInfo = info;
        jar.mParamInfo = param;
        return jar;
    }
}
