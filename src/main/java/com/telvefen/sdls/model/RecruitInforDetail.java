/*
 * Holds one recruitment posting as public Strings with result at the same level, not inside a
 * content wrapper; ecount is a String here though RecruitInfor.Recruit declares it Integer.
 */
package com.telvefen.sdls.model;

/**
 * Function:招聘信息详情的bean,
 */

public class RecruitInforDetail {

    public String result;
    public String ename;
    public String ephone;
    public String epost;
    public String esex;
    public String evalue;
    public String eaccount;
    public String eaddtime;
    public String mobile;
    public String ethor;
    public String isCollect;
    public String lawfirm;
    public String econtact;
    public String ecount;
    public String eworkage;
    public String esend;
    public String lfaddr;
    public String eid;
    public String eedu;
    public String eprops;
    public String eage;
    public String erequire;
    public String eend;
    public String enote;
    public String eprofess;
    public String eplace;
}
