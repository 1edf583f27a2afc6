/*
 * Holds only a list of Board entries, with no msg field; SendBoard, a separate nested type, is not
 * referenced by any field here.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class ProfessionalBoard {

    public List<Board> content;


    public static class Board {
        public String id;
        public String orders;
        public String name;
        public String isdy;
        public String type;
    }

    public static class SendBoard {
        public String id;
        public String lfid;
        public String parnt;
        public String type;
    }
}
