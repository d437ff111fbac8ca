package com.galrarel.kys.model;

/**
 * The answer of the sign-in service of the gym equipment: code 200 is success, with the open id.
 */
public class OSBase {
    private int code;
    private String openId;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getOpenId() {
        return openId;
    }

    public String getMsg() {
        return msg;
    }
}
