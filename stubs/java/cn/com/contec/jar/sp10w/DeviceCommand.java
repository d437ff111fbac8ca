// Stand-in for the Contec SP10W spirometer SDK (cn.com.contec.jar, a vendor jar no registry serves), written from the
// project's caller devices/vitalcapacity/VitalCapacityHelper: the commands it sends. The frame format below is this
// stand-in's own; DevicePackManager parses the device's answers in it, and the spirometer stand-in in stubs/devices
// speaks it over the RFCOMM socket.
//
// FRAME (both directions):  0xAA  CMD  LEN  PAYLOAD(LEN bytes)  SUM
//   SUM = (CMD + LEN + every PAYLOAD byte) & 0xFF. Bytes before an 0xAA, and frames whose SUM is wrong, are skipped.
//
// Host -> device (built here):
//   0x01 set date        payload [yy, MM, dd]   yy = year - 2000 (2024 -> 24), MM 1..12
//   0x02 set time        payload [HH, mm, ss]
//   0x03 number of data  payload []
//   0x04 request data    payload []
//   0x05 delete data     payload []
// Device -> host (parsed by DevicePackManager.arrangeMessage, its return value in brackets):
//   0x81 date set        payload [status]  0 ok [7], else failed [8]
//   0x82 time set        payload [status]  0 ok [3], else failed [4]
//   0x83 number of data  payload [countHi, countLo]  (kept in mNumberOfData; not a result, parsing goes on)
//   0x84 data header     payload [n]  n records follow; n = 0: no data [2]
//   0x85 data record     payload [yy, MM, dd, HH, mm, ss, fvcHi, fvcLo]  FVC in millilitres (unsigned 16 bits)
//                        the header and all n records received: records complete [1], in mDeviceDataJarsList
//   0x86 data deleted    payload [status]  0 ok [5], else failed [6]
// arrangeMessage returns 0 while the buffer holds no complete result yet (the caller then appends more bytes).
package cn.com.contec.jar.sp10w;

import java.util.Calendar;

/** Builds the commands the host sends to the spirometer (frame format above). */
public class DeviceCommand {

    static final int HEAD = 0xAA;
    static final int CMD_SET_DATE = 0x01;
    static final int CMD_SET_TIME = 0x02;
    static final int CMD_NUMBER_OF_DATA = 0x03;
    static final int CMD_REQUEST_DATA = 0x04;
    static final int CMD_DELETE_DATA = 0x05;

    /** Sets the device's date to today. */
    public static byte[] command_Date() {
        Calendar now = Calendar.getInstance();
        return frame(CMD_SET_DATE, now.get(Calendar.YEAR) - 2000, now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DAY_OF_MONTH));
    }

    /** Sets the device's clock to now. */
    public static byte[] command_Time() {
        Calendar now = Calendar.getInstance();
        return frame(CMD_SET_TIME, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
    }

    /** Asks how many records the device holds. */
    public static byte[] commandNumberOfData() {
        return frame(CMD_NUMBER_OF_DATA);
    }

    /** Asks for every stored record. */
    public static byte[] command_requestData() {
        return frame(CMD_REQUEST_DATA);
    }

    /** Asks the device to delete its stored records. */
    public static byte[] command_delData() {
        return frame(CMD_DELETE_DATA);
    }

    static byte[] frame(int cmd, int... payload) {
        byte[] bytes = new byte[payload.length + 4];
        bytes[0] = (byte) HEAD;
        bytes[1] = (byte) cmd;
        bytes[2] = (byte) payload.length;
        int sum = cmd + payload.length;
        for (int i = 0; i < payload.length; i++) {
            bytes[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        bytes[bytes.length - 1] = (byte) sum;
        return bytes;
    }
}
