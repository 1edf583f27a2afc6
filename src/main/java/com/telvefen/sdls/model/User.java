/*
 * Serializable user record whose String fields all start non-null: id and parnt at -1, result at
 * 1, the rest empty.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;

public class User implements Serializable {
    public String result = "1";//1成功，2失败
    public String id = "-1";
    public String username = "";
    public String xm = "";
    public String parnt = "-1";
    public String photo = "";
    public String password = "";
    public String enable = "";
    public String status = "";

}
