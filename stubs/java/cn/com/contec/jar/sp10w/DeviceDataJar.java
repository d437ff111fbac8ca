// Stand-in for the Contec SP10W spirometer SDK (cn.com.contec.jar, a vendor jar no registry serves), written from the
// project's caller devices/vitalcapacity/VitalCapacityHelper: one stored measurement.
package cn.com.contec.jar.sp10w;

import cn.com.contec.jar.cases.ParamInfo;
import cn.com.contec.jar.cases.PatientInfo;

/** One record read from the device: when it was measured and what was measured. */
public class DeviceDataJar {

    public PatientInfo mPatientInfo;
    public ParamInfo mParamInfo;
}
