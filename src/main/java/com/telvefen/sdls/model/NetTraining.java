/*
 * Holds msg and a list of NetTrain entries, all Strings, with status and myStatus as separate
 * fields; tid, iscar and ishotel match Apply's names.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class NetTraining {

    public String msg;
    public List<NetTrain> content;


    public static class NetTrain {
        public String tid;
        public String ttitle;
        public String tpost;
        public String ttime;
        public String yflag;
        public String etime;
        public String fbtime;
        public String tvalue;
        public String status;
        public String tteacher;
        public String ttype;
        public String ishotel;
        public String iscar;
        public String myStatus;
    }
}
