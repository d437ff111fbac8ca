// Stand-in for the Contec SP10W spirometer SDK (cn.com.contec.jar, a vendor jar no registry serves), written from the
// project's caller devices/vitalcapacity/VitalCapacityHelper: the time of a record.
package cn.com.contec.jar.cases;

/** When a record was measured; mYear is the year minus 2000 (24 for 2024). */
public class PatientInfo {

    public int mYear;
    public int mMonth;
    public int mDay;
    public int mHour;
    public int mMin;
    public int mSecond;
}
