/*
 * Serializable holder of a msg, three int counters starting at 0, a tname and a list of Record
 * entries.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;
import java.util.List;

public class TrainingRecord implements Serializable {
    private static final long serialVersionUID = 1L;
    public String msg;
  public int wlpx=0;
    public int xcpx=0;
    public int qgpx=0;
    public String tname;
    public List<Record> content;

    /**
     * Record is an inner, not static, class: each instance keeps a reference to its enclosing
     * TrainingRecord, needs one to be created, and serializes it along with itself.
     */
    public class Record implements Serializable {
        private static final long serialVersionUID = 1L;
        public String fbtime;
        public String tid;
        public String tpost;
        public String tteacher;
        public String ttitle;
        public String ttype;
        public String tvalue;
        /**
         * Defaults to an empty string, unlike the other Record fields, which start null.
         */
        public String ttime="";


    }
}
