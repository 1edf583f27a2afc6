/*
 * Holds one reward item as private fields with paired getters and fluent setters that return this,
 * so several fields can be set in one chain. All fields are Strings except yflag, an int that
 * reads 0 when never set.
 */
package com.telvefen.sdls.model;

public class MemberRewardContentItemInfo {
    private String titles;
    private String author;
    private String contents;
    /**
     * An int here, while AllNotice.Notice and other listings keep yflag as a String, so copying
     * across needs conversion, e.g. Integer.parseInt on the string.
     */
    private int yflag;
    private String rid;
    private String top;
    /**
     * files and pics are single Strings here, not the FileUrl and Pic lists of AllNoticeDetail.
     */
    private String files;
    private String important;
    private String url;
    private String pics;
    /**
     * adate and appdate are separate String fields; nothing here keeps them in step.
     */
    private String adate;
    private String appdate;
    private String type;

    public String getAdate() {
        return adate;
    }

    /**
     * Stores the string as given; no date format is checked.
     */
    public MemberRewardContentItemInfo setAdate(String adate) {
        this.adate = adate;
        return this;
    }

    public String getAppdate() {
        return appdate;
    }

    public MemberRewardContentItemInfo setAppdate(String appdate) {
        this.appdate = appdate;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public MemberRewardContentItemInfo setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getContents() {
        return contents;
    }

    public MemberRewardContentItemInfo setContents(String contents) {
        this.contents = contents;
        return this;
    }

    public String getFiles() {
        return files;
    }

    public MemberRewardContentItemInfo setFiles(String files) {
        this.files = files;
        return this;
    }

    public String getImportant() {
        return important;
    }

    public MemberRewardContentItemInfo setImportant(String important) {
        this.important = important;
        return this;
    }

    public String getPics() {
        return pics;
    }

    public MemberRewardContentItemInfo setPics(String pics) {
        this.pics = pics;
        return this;
    }

    public String getRid() {
        return rid;
    }

    public MemberRewardContentItemInfo setRid(String rid) {
        this.rid = rid;
        return this;
    }

    public String getTitles() {
        return titles;
    }

    public MemberRewardContentItemInfo setTitles(String titles) {
        this.titles = titles;
        return this;
    }

    public String getTop() {
        return top;
    }

    public MemberRewardContentItemInfo setTop(String top) {
        this.top = top;
        return this;
    }

    public String getType() {
        return type;
    }

    public MemberRewardContentItemInfo setType(String type) {
        this.type = type;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public MemberRewardContentItemInfo setUrl(String url) {
        this.url = url;
        return this;
    }

    /**
     * Returns 0 both for an explicit zero and for a value never set.
     */
    public int getYflag() {
        return yflag;
    }

    /**
     * Accepts any int; no range check is done.
     */
    public MemberRewardContentItemInfo setYflag(int yflag) {
        this.yflag = yflag;
        return this;
    }
}
