/*
 * Holds cid, cname and calias; the only constructor takes all three, so there's no no-arg way to
 * create one, and setters return this for chaining.
 */
package com.telvefen.sdls.model;

public class QxBean {
    /**
     * Primitive int, so it can never be null.
     */
    private int cid;
    private String cname;
    private String calias;

    public QxBean(int cid, String cname, String calias) {
        this.cid = cid;
        this.cname = cname;
        this.calias = calias;
    }

    public String getCalias() {
        return calias;
    }

    public QxBean setCalias(String calias) {
        this.calias = calias;
        return this;
    }

    public int getCid() {
        return cid;
    }

    public QxBean setCid(int cid) {
        this.cid = cid;
        return this;
    }

    public String getCname() {
        return cname;
    }

    public QxBean setCname(String cname) {
        this.cname = cname;
        return this;
    }
}
