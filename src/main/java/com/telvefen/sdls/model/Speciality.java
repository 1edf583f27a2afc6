/*
 * Plain holder of two public String fields, both null until set.
 */
package com.telvefen.sdls.model;

public class Speciality {
    public String cid;
    public String cname;

}
