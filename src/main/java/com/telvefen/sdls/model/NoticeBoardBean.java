/*
 * Holds msg and a list of NoticeBoard entries whose four fields match
 * ProfessionalBoard.SendBoard's.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class NoticeBoardBean {

    public String msg;
    public List<NoticeBoard> content;


    public static class NoticeBoard {
        public String id;
        public String lfid;
        public String type;
        public String parnt;
    }
}
