/*
 * Loads the native sp10inport library when the class initializes and declares one native method.
 */
package com.example.sp10value;

public class JNI {
    static{
        System.loadLibrary("sp10inport");
    }

    public static native boolean GetPredicted(PatientInfo pinfo, Param param);

}
