/*
 * Holds a paged notice listing: msg and type sit beside a list of Notice entries, and total and
 * pageSize are ints that read 0 when absent.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class AllNotice {

    public String msg;
    public int total;
    public String type;
    public List<Notice> content;
    public int pageSize;


    public static class Notice {
        public String rid;
        public String titles;
        public String appdate;
        public String top;
        public String important;
        public String yflag;
        public String type;
    }

}
