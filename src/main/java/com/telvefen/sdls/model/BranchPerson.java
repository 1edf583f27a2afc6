/*
 * Four public string fields; being Serializable with a fixed serialVersionUID of 1L, instances can
 * go through Java serialization.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;

/**
 * Function:分所人员实体类，其中id存储的是分所律所对应的id
 */

public class BranchPerson implements Serializable {
    private static final long serialVersionUID = 1L;
    public String id;
    public String name;
    public String post;
    public String reamrk;
}
