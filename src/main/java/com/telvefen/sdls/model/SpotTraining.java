/*
 * Holds a msg string and a list of SpotTrain entries; the list is null until assigned, so callers
 * must check it before iterating.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class SpotTraining {

    public String msg;
    public List<SpotTrain> content;

    /**
     * Static nested, so entries can be created without an outer SpotTraining instance.
     */
    public static class SpotTrain {
        public String etime;
        public String iscar;
        public String ishotel;
        public String myStatus;
        public String status;
        public String tid;
        public String tpost;
        public String tteacher;
        //时间段
        public String ttime;
        //标题
        public String ttitle;
        //现场培训或讲座
        public String ttype;

        public String tvalue;

        public String yflag;


    }
}
