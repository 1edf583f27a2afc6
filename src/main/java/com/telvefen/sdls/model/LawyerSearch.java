/*
 * Holds lawyer search results; content starts as an empty list, and getContent returns that stored
 * list itself, so callers edit it in place. Setters return this for chaining.
 */
package com.telvefen.sdls.model;

import java.util.ArrayList;
import java.util.List;

public class LawyerSearch {
    private List<SingleLawyer> content = new ArrayList<SingleLawyer>();// 实例化集合
    private String msg;
    private String result;    //1为成功  0为失败
    /**
     * An int, so it reads 0 when never set; nothing ties it to content.size().
     */
    private int count;

    public List<SingleLawyer> getContent() {
        return content;
    }

    public LawyerSearch setContent(List<SingleLawyer> content) {
        this.content = content;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public LawyerSearch setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getResult() {
        return result;
    }

    public LawyerSearch setResult(String result) {
        this.result = result;
        return this;
    }

    public int getCount() {
        return count;
    }

    public LawyerSearch setCount(int count) {
        this.count = count;
        return this;
    }
}
