/*
 * Holds flag, path and descript strings plus a float versionNum, which defaults to 0.
 */
package com.telvefen.sdls.model;

public class Version {
	public String flag;
	public String path;
	public String descript;
	public float versionNum;


}
