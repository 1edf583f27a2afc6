/*
 * Serializable holder of a msg and a list of name and path entries.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;
import java.util.List;

public class TrainingContent  implements Serializable {
    private static final long serialVersionUID = 1L;
    public String msg;
    public List<TrainContent> content;

    /**
     * Static nested, so list elements serialize without an outer TrainingContent.
     */
    public static class TrainContent  implements Serializable{
        private static final long serialVersionUID = 1L;
        public String name;
        public String path;
    }
}
