/*
 * Holds lawyer search results like LawyerSearch but with no count field; content starts empty and
 * setters return this.
 */
package com.telvefen.sdls.model;

import java.util.ArrayList;
import java.util.List;

public class SearchLawyer {
    private List<SingleLawyer> content = new ArrayList<SingleLawyer>();// 实例化集合
    private String msg;
    private String result;    //1为成功  0为失败

    public List<SingleLawyer> getContent() {
        return content;
    }

    /**
     * Replaces the list by reference; passing null makes getContent return null afterwards.
     */
    public SearchLawyer setContent(List<SingleLawyer> content) {
        this.content = content;
        return this;
    }

    public String getMsg() {
        return msg;
    }

    public SearchLawyer setMsg(String msg) {
        this.msg = msg;
        return this;
    }

    public String getResult() {
        return result;
    }

    public SearchLawyer setResult(String result) {
        this.result = result;
        return this;
    }
}
