/*
 * A single int result, 0 when unset; EmployInfor and RecruitInfor inherit it.
 */
package com.telvefen.sdls.model;

/**
 * Function:通用的返回结果，对应服务器返回的result字段。
 */

public class BaseBean {
    public int result;
}
