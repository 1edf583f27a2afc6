/*
 * Holds one lawyer's profile, mostly as Strings; uid and xb are Integer, so they may be null and
 * unboxing them to int would throw NullPointerException.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class LawyerInfo {

    public String age;
    public String cdate;
    public String hk;
    public String address;
    public Integer uid;
    public String zzmm;
    public String zy;
    public String zgzdate;
    public String jno;
    public String mobile;
    public String lawfirm;
    public String result;
    public String jtype;
    public String xm;
    /**
     * Unlike EmployLawyerInfo, jnotes here is a list of Jnote entries.
     */
    public List<Jnote> jnotes;
    public String email;
    public String edu;
    public String xl;
    public String jiguan;
    public Integer xb;
    public String jaddress;
    public String photo;
    public String ywzc;
    public String wyyz;


    /**
     * Has the same fields as LawFirmInfo.Zbcy.
     */
    public static class Jnote {
        public String id;
        public String xm;
        public String bglx;
        public String bgxx;
        public String xid;
    }

    public String partner;
    public String partnerdate;
}
