package com.galrarel.kys.model;

import com.galrarel.kys.api.ApiCode;

/**
 * The envelope of every server answer: c is the result code (ApiCode), m the message and d the
 * payload.
 */
public class BaseModel<T> {
    private int c;
    private String m;
    private T d;

    public int getC() {
        return c;
    }

    public String getM() {
        return m;
    }

    public T getD() {
        return d;
    }

    public boolean isSuccess() {
        return c == ApiCode.SUCCESS;
    }
}
