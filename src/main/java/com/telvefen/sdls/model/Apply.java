/*
 * Four string fields; tid, iscar and ishotel share NetTrain's field names.
 */
package com.telvefen.sdls.model;

public class Apply {
    public String tid;
    public String uid;
    public String iscar;
    public String ishotel;
}
