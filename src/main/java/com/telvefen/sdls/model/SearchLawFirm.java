/*
 * Holds law firm search results with the same shape as LawyerSearch but SingleLawFirm entries;
 * setters return this, and content starts empty.
 */
package com.telvefen.sdls.model;

import java.util.ArrayList;
import java.util.List;

public class SearchLawFirm {
    private List<SingleLawFirm> content = new ArrayList<SingleLawFirm>();// 实例化集合
    private String msg;
    private String result;    //1为成功  0为失败
    /**
     * Reads 0 when never set; nothing updates it from content.
     */
    private int count;


    /**
     * Returns the stored list, not a copy, so edits by callers change this object.
     */
    public List<SingleLawFirm> getContent() {
        return content;
    }

    public SearchLawFirm setContent(List<SingleLawFirm> content) {
        this.content = content;
        return this;
    }

    public int getCount() {
        return count;
    }

    public SearchLawFirm setCount(int count) {
        this.count = count;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public SearchLawFirm setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getResult() {
        return result;
    }

    public SearchLawFirm setResult(String result) {
        this.result = result;
        return this;
    }
}
