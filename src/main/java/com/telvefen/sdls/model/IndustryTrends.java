/*
 * Holds a paged list whose Industry entries share AllNotice.Notice's field names; total and
 * pageSize are ints defaulting to 0.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class IndustryTrends {

    public int total;
    public int pageSize;
    public String msg;
    public List<Industry> content;


    public static class Industry {
        public String titles;
        public String rid;
        public String appdate;
        public String top;
        public String yflag;
        public String important;
        public String type;

    }
}
