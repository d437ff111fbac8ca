/*
 * Fields of one parsed frame; RELY stays null when the payload is empty.
 */
package com.galrarel.kys.devices.bodecoder;

public class DataPackage {
    public byte[] STX2 = null;
    public byte[] LEN2 = null;
    public byte[] RELY = null;
    public byte[] STATUS = null;
    public byte[] SUM2 = null;
}
