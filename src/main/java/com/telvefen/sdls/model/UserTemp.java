/*
 * Same nine String fields as User but with no defaults, so each reads null until assigned.
 */
package com.telvefen.sdls.model;

public class UserTemp {
    public String enable;
    public String id;
    public String parnt;
    public String password;
    public String photo;
    public String result;
    public String status;
    public String username;
    public String xm;

}
