/*
 * Serializable holder of a msg and one SpotDetail, which carries many String fields and a list of
 * FuJian name and path pairs; every class in the chain is Serializable, so the whole tree
 * serializes together.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;
import java.util.List;

public class SpotTrainingDetail implements Serializable{
    /**
     * A fixed version id at each level keeps serialized data readable across field changes that
     * Java serialization treats as compatible.
     */
    private static final long serialVersionUID = 1L;
    public String msg;
    public SpotDetail content;

    public static class SpotDetail  implements Serializable{
        private static final long serialVersionUID = 1L;
        public String cancle;
        public String canjion;
        public String etime;
        public String fhdate;
        /**
         * Null until assigned; each FuJian element must stay Serializable for the enclosing
         * SpotDetail to serialize.
         */
        public List<FuJian> fj;
        public String iscar;
        public String ishotel;
        public String ishr;
        public String leave;
        public String myStatus;
        public String pxdz;
        public String status;
        public String tadmin;
        public String tcid;
        public String tid;
        public String tlimit;
        public String tlimittime;
        public String tnote;
        public String tphone;
        public String tpost;
        public String tteacher;
        public String ttime;
        public String ttitle;
        public String ttype;
        public String tunit;
        public String tvalue;
        public String ylme;
        public String zdfw;
        public String zdfwstr;

        public static class FuJian  implements Serializable {
            private static final long serialVersionUID = 1L;
            public String name;
            public String path;
        }
    }
}
