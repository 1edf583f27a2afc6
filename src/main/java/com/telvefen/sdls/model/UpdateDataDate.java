/*
 * Holds msg, result and udate strings, each with a getter and a setter that returns this; all
 * three are null until set.
 */
package com.telvefen.sdls.model;

public class UpdateDataDate {

    private String msg;
    private String result;
    private String udate;

    public String getMsg() {
        return msg;
    }

    /**
     * Returning this lets calls such as setMsg(a).setResult(b) be chained.
     */
    public UpdateDataDate setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getResult() {
        return result;
    }

    public UpdateDataDate setResult(String result) {
        this.result = result;
        return this;
    }

    public String getUdate() {
        return udate;
    }

    public UpdateDataDate setUdate(String udate) {
        this.udate = udate;
        return this;
    }
}
