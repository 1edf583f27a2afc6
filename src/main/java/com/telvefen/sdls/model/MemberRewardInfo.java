/*
 * Holds a paged list of MemberRewardContentItemInfo entries; pageSize, pNo and total are Strings,
 * so paging arithmetic needs parsing first, e.g. total "45" over pageSize "20" only yields 3 pages
 * after both become ints.
 */
package com.telvefen.sdls.model;

import java.util.ArrayList;
import java.util.List;

public class MemberRewardInfo {
    private String result;
    private String pageSize;
    private String pNo;
    private String total;
    /**
     * Starts as an empty list; getContent hands out this same list, so changes by callers show up
     * here.
     */
    private List<MemberRewardContentItemInfo> content = new ArrayList<MemberRewardContentItemInfo>();// 实例化集合
    private String msg;

    public List<MemberRewardContentItemInfo> getContent() {
        return content;
    }

    public MemberRewardInfo setContent(List<MemberRewardContentItemInfo> content) {
        this.content = content;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public MemberRewardInfo setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getPageSize() {
        return pageSize;
    }

    public MemberRewardInfo setPageSize(String pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Accessor names keep the lowercase p of pNo.
     */
    public String getpNo() {
        return pNo;
    }

    public MemberRewardInfo setpNo(String pNo) {
        this.pNo = pNo;
        return this;
    }

    public String getResult() {
        return result;
    }

    public MemberRewardInfo setResult(String result) {
        this.result = result;
        return this;
    }

    public String getTotal() {
        return total;
    }

    public MemberRewardInfo setTotal(String total) {
        this.total = total;
        return this;
    }
}
