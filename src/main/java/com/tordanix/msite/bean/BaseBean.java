package com.tordanix.msite.bean;

/**
 * The server's answer: code 0 when done, else msg says why not.
 */
public class BaseBean {

    /**
     * Gson leaves this 0 when the answer has no code. JsonCallback therefore tests the JSON's own
     * code, not this field.
     */
    public int code;
    public String msg;
}
