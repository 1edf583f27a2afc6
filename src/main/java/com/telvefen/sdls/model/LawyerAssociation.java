/*
 * Holds msg and a single Association, not a list, with rid, titles and contents.
 */
package com.telvefen.sdls.model;

public class LawyerAssociation {

    public String msg;
    public Association content;


    public static class Association {
        public String rid;
        public String titles;
        public String contents;

    }
}
