/*
 * Holds msg and Picture entries, each with titles, rid and a list of Pic objects carrying only a
 * path.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class ShufflingFigure {

    public List<Picture> content;
    public String msg;


    public static class Picture {
        public String titles;
        public List<Pic> pics;
        public String rid;


        public static class Pic {
            public String path;
        }
    }
}
