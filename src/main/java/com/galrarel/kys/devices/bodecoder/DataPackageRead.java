/*
 * Reassembles incoming byte chunks into frames. append grows one buffer, getDataPackage parses the
 * frame at the buffer head without consuming it, and pull parses the frame and then drops its
 * bytes. A frame is a 0x04 start byte, a two-byte payload length decoded by
 * UtilDigit.byte2Integer, the payload, a status byte and a checksum byte.
 */
package com.galrarel.kys.devices.bodecoder;

public class DataPackageRead {

    private byte[] mData = null;

    public void init() {
        mData = null;
    }

    public boolean append(byte[] dataNext) {
        boolean result = true;
        // A new buffer only starts with a chunk whose first byte is 0x04, so any chunk arriving
        // before a frame start is rejected and dropped.
        if (this.mData == null) {
            if (dataNext != null && (dataNext.length >= 1) &&
                    (dataNext[0] == 0x04)) {
                this.mData = dataNext;
                result = true;
            } else {
                result = false;
            }
        } else {
            // Later chunks are concatenated without checks; a null chunk returns false and leaves
            // the buffer unchanged.
            if (dataNext != null) {
                byte[] dataMix = new byte[this.mData.length + dataNext.length];
                System.arraycopy(this.mData, 0, dataMix, 0, this.mData.length);
                System.arraycopy(dataNext, 0, dataMix, this.mData.length, dataNext.length);
                this.mData = dataMix;
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public DataPackage pull() {
        DataPackage result = getDataPackage();
        if (result != null) {
            // The frame size is 5 fixed bytes plus the payload, so a 3-byte payload consumes 8
            // bytes.
            int lengthPackage = 5;
            if (result.RELY != null) {
                lengthPackage += result.RELY.length;
            }

            // Bytes beyond this frame stay buffered for the next pull.
            if (this.mData.length - lengthPackage > 0) {
                byte[] dataLeft = new byte[this.mData.length - lengthPackage];
                System.arraycopy(this.mData, lengthPackage, dataLeft, 0, dataLeft.length);
                this.mData = dataLeft;

            } else {
                // With the buffer back to null, the next append again needs a 0x04 lead byte.
                this.mData = null;
            }
        }
        return result;
    }

    public DataPackage getDataPackage() {
        DataPackage result = null;
        if (this.mData != null) {
            int length = this.mData.length;
            // 1、长度至少5字节
            // 2、第一个字节是否为 STX2
            if (length >= 5 && this.mData[0] == 0x04) {
                int RELYLength =  UtilDigit.byte2Integer(new byte[] {this.mData[1], this.mData[2]});
                // Returns null until the whole frame, including status and checksum, has arrived;
                // neither byte is verified here.
                if (length >= RELYLength + 5) {
                    result = new DataPackage();
                    result.STX2 = new byte[] {this.mData[0]};
                    result.LEN2 = new byte[]{this.mData[1], this.mData[2]};
                    if (RELYLength > 0) {
                        result.RELY = new byte[RELYLength];
                        System.arraycopy(this.mData, 3, result.RELY, 0, RELYLength);
                    }
                    result.STATUS = new byte[] {this.mData[RELYLength + 3]};
                    result.SUM2 = new byte[] {this.mData[RELYLength + 4]};
                }
            }
        }
        return result;
    }
}
