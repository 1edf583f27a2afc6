package com.telvefen.sdls.model;

import java.util.List;

/**
 * Function:招聘信息
 */

public class RecruitInfor extends BaseBean {

    public String msg;
    public List<Recruit> content;


    /**
     * ecount is a boxed Integer here, while the other recruit beans hold it as a String; it is
     * null when absent.
     */
    public static class Recruit {
        public String eid;          //id
        public String ename;        //姓名
        public String esex;         // 性别
        public String eedu;         //学历
        public String eworkage;     //工作年限
        public String eage;         //年龄
        public String epost;        //招聘岗位
        public Integer ecount;      //招聘人数
        public String evalue;       //处事说明
        public String eplace;       //工作地点
        public String eprops;       //律所性质
        public String esend;        //身份（是否是正常用户）
        public String result;       //后台返回结果
        public String econtact;     //联系人
        public String ephone;       //联系方式
        public String ethor;        //福利
        /**
         * String flag, matching isCollect in the other beans.
         */
        public String isCollect;    //判断是否为收藏
        public String eaddtime;     //发布时间
        public String eend;         //结束时间
        public String eprofess;     //执业经验
        public String erequire;     //岗位要求
        public String lawfirm;      //律所
        public String lfaddr;       //律所地址
        public String mobile;       //移动电话
        public String enote;        //备注
        public String eaccount;     //招聘人数
        public String yflag;
    }
}
