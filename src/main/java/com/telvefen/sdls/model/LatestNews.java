/*
 * Holds msg and a list of Latest items; here files and pics are single Strings, not the lists
 * AllNoticeDetail uses, so they need separate parsing.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class LatestNews {

    public String msg;
    public List<Latest> content;


    public static class Latest {
        public String appdate;
        public String titles;
        public String important;
        public String author;
        public String files;
        public String yflag;
        public String top;
        public String type;
        public String pics;
        public String rid;
        public String contents;
    }
}
