/*
 * Three String fields, type, yflag and info, with getters and setters; each setter returns this,
 * so a value can be built in one chained expression.
 */
package com.telvefen.sdls.model;

/**
 * Function:这个实体的是设置用户已经办理事项的已读和未读内容
 */

public class MainHasReadInfo {
    private String type;
    /**
     * A String here, unlike the int yflag in MemberRewardContentItemInfo.
     */
    private String yflag;
    private String info;

    public String getType() {
        return type;
    }

    public MainHasReadInfo setType(String type) {
        this.type = type;
        return this;
    }

    public String getYflag() {
        return yflag;
    }

    public MainHasReadInfo setYflag(String yflag) {
        this.yflag = yflag;
        return this;
    }

    public String getInfo() {
        return info;
    }

    public MainHasReadInfo setInfo(String info) {
        this.info = info;
        return this;
    }
}
