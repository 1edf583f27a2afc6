/*
 * Plain holder for one law entry: string fields with matching getters and setters, no validation,
 * and every field null until it is set.
 */
package com.ralmeren.lawsearch.bean;

/**
 * 一条法规（检索结果或常用法规）。ResponseHandler 把服务器的 rid/cid、rjs0/title、rjs10/pub、rjs5/titleDate、
 * rjs8/fileName、rjs11/flagfilename 和 iscollect 填进来，列表界面再逐项读出。
 */
public class LawBean {
	/**
	 * The meaning depends on the list the bean came from, so code that reuses an id must know its
	 * source.
	 */
	private String id;// 法规id（常用法规里是收藏id）
	private String title;// 标题
	private String releaseUnit;// 发布单位
	private String releaseTime;// 发布时间
	private String textPath;// 文件名
	private String abolishState;// 时效性
	/**
	 * One field serves as both flag and value, so a collected state is any value other than "0".
	 */
	private String iscollect;// "0" 未收藏，否则为收藏id

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReleaseUnit() {
		return releaseUnit;
	}

	public void setReleaseUnit(String releaseUnit) {
		this.releaseUnit = releaseUnit;
	}

	public String getReleaseTime() {
		return releaseTime;
	}

	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}

	public String getTextPath() {
		return textPath;
	}

	public void setTextPath(String textPath) {
		this.textPath = textPath;
	}

	public String getAbolishState() {
		return abolishState;
	}

	public void setAbolishState(String abolishState) {
		this.abolishState = abolishState;
	}

	public String getIscollect() {
		return iscollect;
	}

	public void setIscollect(String iscollect) {
		this.iscollect = iscollect;
	}
}
