/*
 * Parses a JSON array of category entries into a two-level tree of VideoContentInfo objects, with
 * each top-level entry holding its second-level entries in slist. Entries named "全部" start with
 * selected set, so that choice is preselected at each level.
 */
package com.telvefen.sdls.fragment.businesstraining;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoContentInfo {

	public String cFirstCategoryId;

	public String cFirstCategoryName;

	public String cSecondCategoryId;

	public String cSecondCategoryName;

	/**
	 * Holds the second-level entries; stays null when the JSON has no non-empty slist. Only one
	 * level is read, so the children's own slist stays null.
	 */
	public List<VideoContentInfo> slist;

	/**
	 * These fields are not filled by getDataFromJson.
	 */
	int id;
	String title;
	String atime;
	String fbtime;
	int yflag;
	String spath;
	String url;

	public boolean selected = false;
	
	public static List<VideoContentInfo> getDataFromJson(JSONArray contentA) {
		// A null or empty array returns null rather than an empty list; entries that are not JSON
		// objects are skipped, so the result can be shorter than the input.
		if (contentA != null && contentA.length() > 0) {
			List<VideoContentInfo> videoContentInfos = new ArrayList<VideoContentInfo>();
			for (int i = 0; i < contentA.length(); i++) {
				JSONObject jsonObject = contentA.optJSONObject(i);
				if (jsonObject != null) {
					VideoContentInfo videoContentInfo = new VideoContentInfo();
					videoContentInfo.cFirstCategoryId = jsonObject
							.optString("cFirstCategoryId");
					videoContentInfo.cFirstCategoryName = jsonObject
							.optString("cFirstCategoryName");
					// At the top level the test uses the first-category name, while for children
					// it uses the second-category name. optString yields an empty string for
					// absent keys, so a missing name never marks an entry selected.
					if (!TextUtils.isEmpty(videoContentInfo.cFirstCategoryName)) {
						if (videoContentInfo.cFirstCategoryName.equals("全部")) {
							videoContentInfo.selected = true;
						}
					}
					videoContentInfo.cSecondCategoryId = jsonObject
							.optString("cSecondCategoryId");
					videoContentInfo.cSecondCategoryName = jsonObject
							.optString("cSecondCategoryName");

					JSONArray slist = jsonObject.optJSONArray("slist");
					if (slist != null && slist.length() > 0) {
						videoContentInfo.slist = new ArrayList<VideoContentInfo>();
						for (int j = 0; j < slist.length(); j++) {
							JSONObject jsonObject1 = slist.optJSONObject(j);
							if (jsonObject1 != null) {
								VideoContentInfo videoContentInfo1 = new VideoContentInfo();
								videoContentInfo1.cFirstCategoryId = jsonObject1
										.optString("cFirstCategoryId");
								videoContentInfo1.cFirstCategoryName = jsonObject1
										.optString("cFirstCategoryName");
								videoContentInfo1.cSecondCategoryId = jsonObject1
										.optString("cSecondCategoryId");
								videoContentInfo1.cSecondCategoryName = jsonObject1
										.optString("cSecondCategoryName");
								if (!TextUtils
										.isEmpty(videoContentInfo1.cSecondCategoryName)) {
									if (videoContentInfo1.cSecondCategoryName
											.equals("全部")) {
										videoContentInfo1.selected = true;
									}
								}
								videoContentInfo.slist.add(videoContentInfo1);
							}
						}
					}

					videoContentInfos.add(videoContentInfo);
				}
			}
			return videoContentInfos;
		}
		return null;
	}

}
