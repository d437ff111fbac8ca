// Stand-in (test scope): what a blood-pressure cuff says, in the frames the project's BpHelper and
// BloodPressureHelper parse (through devices.bloodpressure.bean): FD FD type payload 0D 0A.
//   host:  FD FD FA 05 0D 0A start measuring     FD FD FE 06 0D 0A shut down
//   cuff:  FD FD 06 0D 0A acknowledged (5 bytes)  FD FD FB pH pL 0D 0A live cuff pressure (mmHg)
//          FD FD FC sys dia pul 0D 0A result       FD FD FD code 0D 0A error (1,2,3,5,12 cuff, 11 battery, 14 meter)
//          FD FD 07 06 0D 0A shutting down
// Used by BpCuff (BLE) and BpCuffClassic (RFCOMM), which carry the frames.
package com.galrarel.kys.standin;

import java.util.Arrays;
import java.util.function.Consumer;

/** The cuff's measuring: acknowledges the start command, inflates, then gives the result or an error. */
final class Cuff {
    static final byte[] START = Peripheral.bytes(0xFD, 0xFD, 0xFA, 0x05, 0x0D, 0x0A);
    static final byte[] SHUTDOWN = Peripheral.bytes(0xFD, 0xFD, 0xFE, 0x06, 0x0D, 0x0A);

    int sys = 128;
    int dia = 82;
    int pul = 71;
    /** An error code to end the measuring with instead of a result; 0 for none. */
    int error;
    private boolean measuring;

    void command(Peripheral cuff, byte[] command, Consumer<byte[]> out) {
        if (Arrays.equals(command, START)) {
            out.accept(Peripheral.bytes(0xFD, 0xFD, 0x06, 0x0D, 0x0A));
            if (measuring) {
                return;
            }
            measuring = true;
            // inflates to 30 mmHg above the systolic value, then deflates through the systolic and diastolic ones
            int top = sys + 30;
            int[] pressures = {top / 3, top * 2 / 3, top, sys, dia};
            for (int i = 0; i < pressures.length; i++) {
                int p = pressures[i];
                cuff.later(300L * (i + 1), () -> out.accept(Peripheral.bytes(0xFD, 0xFD, 0xFB, p >> 8, p & 0xFF, 0x0D, 0x0A)));
            }
            cuff.later(300L * (pressures.length + 1), () -> {
                measuring = false;
                out.accept(error != 0 ? Peripheral.bytes(0xFD, 0xFD, 0xFD, error, 0x0D, 0x0A)
                        : Peripheral.bytes(0xFD, 0xFD, 0xFC, sys, dia, pul, 0x0D, 0x0A));
            });
        } else if (Arrays.equals(command, SHUTDOWN)) {
            out.accept(Peripheral.bytes(0xFD, 0xFD, 0x07, 0x06, 0x0D, 0x0A));
        }
    }
}
