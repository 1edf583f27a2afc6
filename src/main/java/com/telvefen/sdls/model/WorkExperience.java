/*
 * Serializable data holder of four public string fields, with a fixed serialVersionUID.
 */
package com.telvefen.sdls.model;

import java.io.Serializable;

public class WorkExperience implements Serializable {
	public String id;
	public String lawyerOffice;
	public String post;
	public String date;
	private static final long serialVersionUID = 1L;

}
