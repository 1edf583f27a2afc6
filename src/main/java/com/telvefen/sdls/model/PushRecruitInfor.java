/*
 * Holds msg and a list of PushRecruit entries whose fields have the same names as
 * CollectRecruitInfor.CollectRecruit, yet the types are distinct, so copying needs field by field
 * assignment.
 */
package com.telvefen.sdls.model;

import java.util.List;

/**
 * Function:推荐招聘信息
 */

public class PushRecruitInfor {

    public String msg;
    public List<PushRecruit> content;


    public static class PushRecruit {
    public String eid;
    public String ename;
    public String ephone;
    public String eplace;
    public String epost;
    public String eprofess;
    public String eprops;
    public String esend;
    public String esex;
    public String evalue;
    public String eworkage;
    public String eaccount;
    public String eaddtime;
    public String eage;
    public String econtact;
    /**
     * A String here, while RecruitInfor.Recruit declares ecount as Integer.
     */
    public String ecount;
    public String eedu;
    public String lawfirm;
    public String lfaddr;
    public String mobile;
    public String erequire;
    public String enote;
    public String eend;
    public String ethor;
    public String result;
    public String isCollect;
    }

}
