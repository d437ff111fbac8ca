package com.example.sp10value;

/**
 * The person the native library (libsp10inport) works out predicted lung values for; it reads
 * these fields, as it fills Param's.
 */
public class PatientInfo {
    int nAge = 0;          // age in years
    int nSex = 0;          // 0 male, 1 female
    double fHeight = 0.0;  // height in cm
    double fWeight = 0.0;  // weight in kg
}
