/*
 * Extends BaseBean, so it carries the inherited int result next to msg and a list of Employ
 * entries, each with its own String result.
 */
package com.telvefen.sdls.model;

import java.util.List;

/**
 * Function:聘请信息
 */

public class EmployInfor extends BaseBean {
    public String msg;
    public List<Employ> content;

    public static class Employ {
        public String sid;         //标题id
        public String saddtime;    //发布时间
        public String eend;        //结束时间
        public String user;        //律所名称
        public String sname;       //标题
        public String spost;       //招聘岗位
        public String scheat;      //招聘人数
        public String ssal;
        public String ssate;       //工资待遇
        public String sprops;      //律所性质
        public String splace;      //工作地点
        public String snote;       //岗位要求
        public String ssc;         //随车
        public String syear;       //年份
        public String result;      //结果
        public String isCollect;        //是否已要关注
        public String status;           //状态，是聘请还是招聘
        /**
         * Present here but not in CollectEmploy, so copying an Employ into a CollectEmploy drops
         * it.
         */
        public String yflag;
    }
}
