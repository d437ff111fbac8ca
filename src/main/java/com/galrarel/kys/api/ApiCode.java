/*
 * Integer result codes the server returns; ERROR_NO_LOGIN makes ApiPlugins force a re-login.
 */
package com.galrarel.kys.api;

/**
 * 接口返回码
 */
public class ApiCode {

    public static final int SUCCESS = 2000000;

    public static final int ERROR_NO_LOGIN = 2000001;


}
