/*
 * Holds a paged Guide list; total and pageSize are Strings here, unlike the int fields in
 * AllNotice, so they must be parsed.
 */
package com.telvefen.sdls.model;

import java.util.List;

public class MemberGuideQuestion {

    public String total;
    public String pageSize;
    public String msg;
    public List<Guide> content;


    public static class Guide {
        public String titles;
        public String type;
        public String appdate;
        public String top;
        public String important;
        public String rid;
    }
}
