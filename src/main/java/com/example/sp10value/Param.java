package com.example.sp10value;

/**
 * Getters only, with no setters; each value stays 0.0 until code in this package or native code
 * assigns it.
 */
public class Param {
    double fFVC   = 0.0;				//FVC predicted value
    double  fFEV1   = 0.0;				//FEV1 predicted value
    double   fPEF    = 0.0;				//PEF predicted value
   double  fFEF25  = 0.0;				//FEF 25 predicted value
    double  fFEF75  = 0.0;				//FEF 75 predicted value
    double  fFEF2575 = 0.0;			//FEF 25-75% predicted value

    public double getFVC() {
        return fFVC;
    }

    public double getfFEV1() {
        return fFEV1;
    }

    public double getfPEF() {
        return fPEF;
    }


    public double getfFEF2575() {
        return fFEF2575;
    }

    public double getfFEF25() {
        return fFEF25;
    }

    public double getfFEF75() {
        return fFEF75;
    }
}
