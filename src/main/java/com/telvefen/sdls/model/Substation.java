/*
 * Serializable holder of four public String fields, all null until set, with a fixed version id.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;

public class Substation implements Serializable {
    private static final long serialVersionUID = 1L;
    public String LawFirmName; //分所名称
    public String LawyerName;  //负责人
    public String id;
    public String organization;

}
