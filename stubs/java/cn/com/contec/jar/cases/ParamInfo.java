// Stand-in for the Contec SP10W spirometer SDK (cn.com.contec.jar, a vendor jar no registry serves), written from the
// project's callers (VitalCapacityHelper, VitalCapacityManualActivity): the measured values of a record. Serializable,
// as the records travel in an Intent.
package cn.com.contec.jar.cases;

import java.io.Serializable;

/** The measured values of a record. */
public class ParamInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Forced vital capacity, in litres. */
    public float mFVC;
}
