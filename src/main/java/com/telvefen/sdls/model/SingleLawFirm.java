/*
 * Plain data holder with five fields, each read by a getter and written by a setter that returns
 * this, so several setters can be chained on one instance.
 */
package com.telvefen.sdls.model;

public class SingleLawFirm {

    private String cname;
    private String jidno;
    private String jstatus;
    private int sid;
    private String xm;

    public String getCname() {
        return cname;
    }

    /**
     * Setters store the argument as given; sid is a primitive int, so an unset sid reads as 0, not
     * null.
     */
    public SingleLawFirm setCname(String cname) {
        this.cname = cname;
        return this;
    }

    public String getJidno() {
        return jidno;
    }

    public SingleLawFirm setJidno(String jidno) {
        this.jidno = jidno;
        return this;
    }

    public String getJstatus() {
        return jstatus;
    }

    public SingleLawFirm setJstatus(String jstatus) {
        this.jstatus = jstatus;
        return this;
    }

    public int getSid() {
        return sid;
    }

    public SingleLawFirm setSid(int sid) {
        this.sid = sid;
        return this;
    }

    public String getXm() {
        return xm;
    }

    public SingleLawFirm setXm(String xm) {
        this.xm = xm;
        return this;
    }
}
