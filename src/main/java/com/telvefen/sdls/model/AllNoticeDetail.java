/*
 * Holds one notice in full: its NoticeDetail carries text fields plus FileUrl and Pic lists, each
 * entry only a label and a path.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class AllNoticeDetail {

    public String msg;
    public NoticeDetail content;
    public String result;


    /**
     * Same fields as AllTextDetail.NoticeDetail, yet a distinct nested type, so values can't be
     * assigned across without copying each field.
     */
    public static class NoticeDetail {
        public String rid;
        public String titles;
        public String author;
        public String appdate;
        public String url;
        public String contents;
        public List<FileUrl> files;
        public List<Pic> pics;


        public static class Pic {
            public String title;
            public String path;
        }

        public static class FileUrl {
            public String name;
            public String path;
        }
    }
}
