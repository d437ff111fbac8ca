// Stand-in for the Betwine band SDK (cc.imlab.ble, a vendor jar no registry serves), written from the project's
// only caller devices/betwine/BetwineHelper: the members it calls and the broadcasts it listens to. A plain stand-in:
// it finds bonded Bluetooth devices named like a Betwine band and reports them and the connection by broadcast; it
// speaks no band protocol.
package cc.imlab.ble.bleapi;

/** Names shared by the connection manager and its callers. */
public class BetwineCMDefines {

    /** Kinds of peripheral the connection manager handles. */
    public enum DeviceType {
        BetwineApp
    }

    public static final String ACTION_CM_START_SCAN = "cc.imlab.ble.bleapi.ACTION_CM_START_SCAN";
    public static final String ACTION_CM_STOP_SCAN = "cc.imlab.ble.bleapi.ACTION_CM_STOP_SCAN";
    public static final String ACTION_CM_CONNECTING = "cc.imlab.ble.bleapi.ACTION_CM_CONNECTING";
    public static final String ACTION_CM_CONNECTED = "cc.imlab.ble.bleapi.ACTION_CM_CONNECTED";
    public static final String ACTION_CM_DISCONENCTED = "cc.imlab.ble.bleapi.ACTION_CM_DISCONENCTED";
    /** STOP_SCAN extras: the found devices' names and addresses, index for index. */
    public static final String EXTRA_CHOICE_LIST = "choiceList";
    public static final String EXTRA_ADDRESS_LIST = "addressList";
    /** DISCONNECTED extra. */
    public static final String EXTRA_KEEP_CONNECTION = "keepConnection";
}
