package com.example.sp10value;

/**
 * The person JNI.GetPredicted works out predicted lung values for. Its fields are read by the
 * native library (libsp10inport, not part of this build), so none is set from Java here.
 */
public class PatientInfo {
}
