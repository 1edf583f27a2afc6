/*
 * Paged list of VideoTrain entries; msg, the list, pageSize and total start non-null, so an
 * unfilled instance reads as an empty page.
 */
package com.telvefen.sdls.model;

import java.util.ArrayList;
import java.util.List;

public class VideoTraining {


    public String msg="";
    public List<VideoTrain> content=new ArrayList<>();
    public String pageSize="0";
    public String total="0";
    public static class VideoTrain{
        public String atime;
        public String cId;
        public String id;
        public String spath;
        public String title;
        public String url;

        /**
         * The only VideoTrain field with a default; the others start null.
         */
        public String yflag="0";

    }
}
