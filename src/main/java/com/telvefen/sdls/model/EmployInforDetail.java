/*
 * Holds one posting in detail; unlike Employ, where user is a String, user here is a nested
 * EmployLawyerInfo object with its own profile fields and its own result.
 */
package com.telvefen.sdls.model;

public class EmployInforDetail {
    public String sid;
    public String saddtime;
    public String eend;
    /**
     * Null until assigned, so its fields can only be read after a null check.
     */
    public EmployLawyerInfo user;
    public String sname;
    public String spost;
    public String scheat;
    public String ssal;
    public String ssate;
    public String sprops;
    public String splace;
    public String snote;
    public String ssc;
    public String syear;
    public String result;
    public String isCollect;
    public String status;

    public static class EmployLawyerInfo {
        public String photo;
        public String xm;
        public String age;
        public String xb;
        public String edu;
        public String zgzdate;
        public String mobile;
        public String xl;
        public String hk;
        public String zy;
        public String jaddress;            // 通讯地址
        public String zzmm;
        public String cdate;
        public String jlist;
        /**
         * A plain String here, whereas LawyerInfo declares jnotes as a list of Jnote, so the two
         * can't be copied directly.
         */
        public String jnotes;
        public String jno;
        public String wyyz;
        public String result;
        public String address;             //现居住地址
        public String lawfirm;
        public String email;
        public String jiguan;              // 籍贯
        public String uid;
        public String ywzc;
    }
}
