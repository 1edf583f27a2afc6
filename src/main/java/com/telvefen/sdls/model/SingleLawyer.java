/*
 * Serializable data holder with nine String fields, each read by a getter and written by a setter
 * that returns this so calls can be chained; no field is validated or defaulted, so any field
 * never set reads as null.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure; adding, removing
 * or retyping a field changes it and makes previously serialized instances unreadable.
 */
public class SingleLawyer implements Serializable {

    private String ercode;
    private String firmname;
    private String jno;
    private String jstatus;
    private String lawname;
    private String photo;
    private String szm;
    private String uid;
    private String xb;

    public String getErcode() {
        return ercode;
    }

    /**
     * Every setter stores the argument as given, null included, and returns this.
     */
    public SingleLawyer setErcode(String ercode) {
        this.ercode = ercode;
        return this;
    }

    public String getFirmname() {
        return firmname;
    }

    public SingleLawyer setFirmname(String firmname) {
        this.firmname = firmname;
        return this;
    }

    public String getJno() {
        return jno;
    }

    public SingleLawyer setJno(String jno) {
        this.jno = jno;
        return this;
    }

    public String getLawname() {
        return lawname;
    }

    public SingleLawyer setLawname(String lawname) {
        this.lawname = lawname;
        return this;
    }

    public String getPhoto() {
        return photo;
    }

    public SingleLawyer setPhoto(String photo) {
        this.photo = photo;
        return this;
    }

    public String getSzm() {
        return szm;
    }

    public SingleLawyer setSzm(String szm) {
        this.szm = szm;
        return this;
    }

    public String getUid() {
        return uid;
    }

    public SingleLawyer setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public String getXb() {
        return xb;
    }

    public SingleLawyer setXb(String xb) {
        this.xb = xb;
        return this;
    }

    public String getJstatus() {
        return jstatus;
    }

    public SingleLawyer setJstatus(String jstatus) {
        this.jstatus = jstatus;
        return this;
    }
}
