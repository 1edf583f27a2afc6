/*
 * Holds msg and a list of CollectEmploy entries; unlike EmployInfor it doesn't extend BaseBean, so
 * it has no int result at the top level.
 */
package com.telvefen.sdls.model;

import java.util.List;

/**
 * Function:我的收藏之聘请信息信息，中获得的整体信息。
 */

public class CollectEmployInfor {

    public String msg;
    public List<CollectEmploy> content;


    /**
     * Same fields as EmployInfor.Employ except yflag; every field is a String, so counts and flags
     * such as scheat and isCollect must be parsed before numeric use.
     */
    public static class CollectEmploy {
        public String sid;          //招聘信息id
        public String saddtime;     //发布时间
        public String eend;         //结束时间
        public String user;         //用户编号
        public String sname;        //标题
        public String spost;        //岗位
        public String scheat;       //招聘人数
        public String ssal;
        public String ssate;        //工资待遇
        public String sprops;       //律所性质
        public String splace;       //工作地点
        public String snote;        //岗位要求
        public String ssc;          //随车
        public String syear;        //年份
        public String result;       //返回结果
        public String isCollect;    //是否已经收藏，0表示未收藏，1表示已经收藏。
        public String status;       //类型
    }
}
