package com.telvefen.sdls.model;

import java.util.List;

/**
 * Function:我的收藏之招聘信息信息，中获得的整体信息。
 */

public class CollectRecruitInfor {

    public String msg;
    public List<CollectRecruit> content;


    /**
     * Field names mirror the reply keys, so renaming one breaks the mapping for that field.
     */
    public static class CollectRecruit {
        public String eid;          //编号
        public String ename;        //职位
        public String ephone;       //固定电话
        public String eplace;       //工作地点
        public String epost;        //招聘岗位
        public String eprofess;     //执业经验
        public String eprops;       //律所性质
        public String esend;        //是否推送
        public String esex;         //性别
        public String evalue;       //价值说明
        public String eworkage;     //工作年限
        public String eaccount;     //招聘人数
        public String eaddtime;     //发布时间
        public String eage;         //年龄
        public String econtact;     //联系人
        /**
         * Has no comment of its own; the hiring headcount is also carried in eaccount.
         */
        public String ecount;
        public String eedu;         //学历
        public String lawfirm;      //律师事务所名称
        public String lfaddr;       //所在地区
        public String mobile;       //手机号
        public String erequire;     //岗位要求
        public String enote;        //岗位基本要求
        public String eend;         //结束时间
        public String ethor;        //福利
        public String result;       //结果
        /**
         * Kept as a String, the same as every other field in this class.
         */
        public String isCollect;    //是否已经收藏
    }
}
