/*
 * Wraps one firm record: FirmInfo holds msg, result and a FirmDetalInfo content, and every setter
 * in both classes returns its own object so calls chain. Unlike LawFirmInfo, bgmj and zczj are
 * ints here, so an absent value reads as 0 rather than null. The hhlist and qtlist lists start
 * empty, so their getters give an empty list until a setter replaces them, possibly with null.
 */
package com.telvefen.sdls.model;

import java.util.ArrayList;
import java.util.List;

public class FirmInfo {
    private String msg;
    /**
     * Null until setContent is called; getContent does not create one.
     */
    private FirmDetalInfo content;
    /**
     * A String here, unlike BaseBean's int result.
     */
    private String result;

    public FirmDetalInfo getContent() {
        return content;
    }

    /**
     * Stores the given reference without copying; later changes to that object show through
     * getContent.
     */
    public FirmInfo setContent(FirmDetalInfo content) {
        this.content = content;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public FirmInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getResult() {
        return result;
    }

    public FirmInfo setResult(String result) {
        this.result = result;
        return this;
    }

    public static class FirmDetalInfo {
        /**
         * int fields default to 0, which can't be told apart from a real zero value.
         */
        private int bgmj;
        private int zczj;
        /**
         * Nine String fields declared in one statement; each starts as null.
         */
        private String sid, cname, zzxs, address, fax, jstatus, jidno, jdate, xm;
        private String csxz;
        private String ywzc;
        private String tel;
        private String yb;
        private String zr;
        private String website;
        /**
         * Initialized so a freshly built object never returns null from getHhlist; setHhlist can
         * still replace it with null.
         */
        private List<SingleLawyer> hhlist = new ArrayList<>();
        private List<SingleLawyer> qtlist = new ArrayList<>();

        public String getAddress() {
            return address;
        }

        public FirmDetalInfo setAddress(String address) {
            this.address = address;
            return this;
        }

        public int getBgmj() {
            return bgmj;
        }

        public FirmDetalInfo setBgmj(int bgmj) {
            this.bgmj = bgmj;
            return this;
        }

        public String getCname() {
            return cname;
        }

        public FirmDetalInfo setCname(String cname) {
            this.cname = cname;
            return this;
        }

        public String getCsxz() {
            return csxz;
        }

        public FirmDetalInfo setCsxz(String csxz) {
            this.csxz = csxz;
            return this;
        }

        public String getFax() {
            return fax;
        }

        public FirmDetalInfo setFax(String fax) {
            this.fax = fax;
            return this;
        }

        /**
         * Returns the live list, not a copy, so adding or removing through it changes this object.
         */
        public List<SingleLawyer> getHhlist() {
            return hhlist;
        }

        /**
         * Replaces the list reference outright; the earlier list, including the initial empty one,
         * is dropped.
         */
        public FirmDetalInfo setHhlist(List<SingleLawyer> hhlist) {
            this.hhlist = hhlist;
            return this;
        }

        public String getJdate() {
            return jdate;
        }

        public FirmDetalInfo setJdate(String jdate) {
            this.jdate = jdate;
            return this;
        }

        public String getJidno() {
            return jidno;
        }

        public FirmDetalInfo setJidno(String jidno) {
            this.jidno = jidno;
            return this;
        }

        public String getJstatus() {
            return jstatus;
        }

        public FirmDetalInfo setJstatus(String jstatus) {
            this.jstatus = jstatus;
            return this;
        }

        /**
         * Like getHhlist, this hands out the stored list itself, so callers share it.
         */
        public List<SingleLawyer> getQtlist() {
            return qtlist;
        }

        /**
         * Replaces qtlist by reference; passing null makes getQtlist return null afterwards.
         */
        public FirmDetalInfo setQtlist(List<SingleLawyer> qtlist) {
            this.qtlist = qtlist;
            return this;
        }

        public String getSid() {
            return sid;
        }

        public FirmDetalInfo setSid(String sid) {
            this.sid = sid;
            return this;
        }

        public String getTel() {
            return tel;
        }

        public FirmDetalInfo setTel(String tel) {
            this.tel = tel;
            return this;
        }

        public String getWebsite() {
            return website;
        }

        public FirmDetalInfo setWebsite(String website) {
            this.website = website;
            return this;
        }

        public String getXm() {
            return xm;
        }

        public FirmDetalInfo setXm(String xm) {
            this.xm = xm;
            return this;
        }

        public String getYb() {
            return yb;
        }

        public FirmDetalInfo setYb(String yb) {
            this.yb = yb;
            return this;
        }

        public String getYwzc() {
            return ywzc;
        }

        public FirmDetalInfo setYwzc(String ywzc) {
            this.ywzc = ywzc;
            return this;
        }

        public int getZczj() {
            return zczj;
        }

        /**
         * Accepts any int, including negative values; no range is checked.
         */
        public FirmDetalInfo setZczj(int zczj) {
            this.zczj = zczj;
            return this;
        }

        public String getZr() {
            return zr;
        }

        public FirmDetalInfo setZr(String zr) {
            this.zr = zr;
            return this;
        }

        public String getZzxs() {
            return zzxs;
        }

        public FirmDetalInfo setZzxs(String zzxs) {
            this.zzxs = zzxs;
            return this;
        }
    }
}
