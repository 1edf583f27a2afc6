/*
 * Holds one firm's details as public Strings, including bgmj and zczj, which
 * FirmInfo.FirmDetalInfo stores as ints, plus wdfs and zbcy lists of nested entries.
 */
package com.telvefen.sdls.model;

import java.util.List;

/**
 * Function:律所的信息
 */

public class LawFirmInfo {

    public String result;
    public String city;
    public String tel;
    public String fax;
    public String ywzc;
    public String jidno;
    public String manager;
    public String zremail;
    public String yb;
    public String csxz;
    public String zczj;
    public List<Wdf> wdfs;
    public String ywmc;

    /**
     * Wdf and Zbcy share id, xm, bglx, bgxx and xid, but only Wdf has fbr, so they stay separate
     * types.
     */
    public static class Wdf {
        public String id;
        public String xm;
        public String bglx;
        public String bgxx;
        public String fbr;
        public String xid;
    }

    /**
     * Instance fields resume after the nested classes; their placement doesn't change them.
     */
    public String dzzxx;
    public String zbdate;
    public String sid;
    public String xb;
    public String wdls;
    public String zsx;
    public String zzxs;
    public String ywfs;
    public String zbmc;
    public List<Zbcy> zbcy;

    public static class Zbcy {
        public String id;
        public String xm;
        public String bglx;
        public String bgxx;
        public String xid;
    }

    public String xzemail;
    public String xm;
    public String zrsj;
    public String xzsj;
    public String jdate;
    public String zxry;
    public String bgmj;
}
