/*
 * Parses JSON replies for three server methods and posts the outcome as a Message to a wrapped
 * Handler. All the work runs synchronously inside the constructor on the caller's thread:
 * methodName selects myCollection, searchClause or addCollect, and any other name sends nothing.
 * myCollection reads the same layout and keys as MyCollectioncHttpResponseHandler. searchClause
 * reads differently named fields, adds the keyword, and sends 103 when the count is not positive.
 * addCollect maps the "result" value to a status code. Every JSON error ends in what 1001.
 */
package com.ralmeren.lawsearch;

import android.os.Handler;
import android.os.Message;

import com.ralmeren.lawsearch.bean.LawBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends Handler {
	/**
	 * Messages go to this wrapped handler, not to this object.
	 */
	Handler handler;
	
	public ResponseHandler(Handler handler,
			String methodName,String result){
		// Assigned before dispatch because every parser calls obtainMessage on it.
		this.handler = handler;
		if ("selectCollect".equals(methodName)) {
			myCollection(result);
		}else if ("searchClause".equals(methodName)) {
			searchClause(result);
		}else if ("addDeleteCollect".equals(methodName)) {
			addCollect(result);
		}
	}

	public void myCollection(String result){
		try {
			List<LawBean> list = new ArrayList<LawBean>();
			JSONObject obj = new JSONObject(result);
			boolean res = obj.getBoolean("result");
			Message msg = handler.obtainMessage();
			if(res){
				JSONObject object = obj.optJSONArray("meassage").optJSONObject(0);
				String count = object.optString("count");
				JSONArray lowsArray = object.optJSONArray("list");
				object = lowsArray.optJSONObject(0);
				JSONArray newsArray = object.optJSONArray("news");
				for(int i = 0 ; i < newsArray.length(); i ++){
					LawBean bean = new LawBean();
					object = newsArray.optJSONObject(i);
					bean.setId(object.optString("cid"));
					bean.setTitle(object.optString("title"));
					bean.setReleaseUnit("发布单位:"+object.optString("pub"));
					String titleDateStr = object.optString("titleDate");
					if(titleDateStr!= null && titleDateStr.length() == 8){
						bean.setReleaseTime("发布时间:"+titleDateStr.substring(0, 4)+"-"+titleDateStr.substring(4, 6)+"-"+titleDateStr.substring(6, 8));
					}else{
						bean.setReleaseTime("发布时间:");
					}
					bean.setTextPath(object.optString("fileName"));
					bean.setAbolishState(object.optString("flagfilename"));
					list.add(bean);
				}
				Map map = new HashMap<String, Object>();
				map.put("list", list);
				map.put("count", count);
				msg.what = 102;
				msg.obj = map;
			}else{
				msg.what = 1001;
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1001;
			handler.sendMessage(msg);
		}
	}
	public void searchClause(String result){
		try {
			List list = new ArrayList<LawBean>();
			JSONObject obj = new JSONObject(result);
			boolean res = obj.getBoolean("result");
			Message msg = handler.obtainMessage();
			if(res){
				JSONObject object = obj.optJSONArray("meassage").optJSONObject(0);
				String count = object.optString("count");
				String keyword = object.optString("keyword");
				// optString never gives null, so the count alone decides. "0", "" or a non-numeric
				// count each send 103 without touching "list".
				if(count!= null && parseCount(count) > 0){
					JSONArray lowsArray = object.optJSONArray("list");
					object = lowsArray.optJSONObject(0);
					JSONArray newsArray = object.optJSONArray("news");
					for(int i = 0 ; i < newsArray.length(); i ++){
						LawBean bean = new LawBean();
						object = newsArray.optJSONObject(i);
						// The search reply uses rid/rjs keys rather than the cid/title keys of the
						// collection reply. It also carries iscollect.
						bean.setId(object.optString("rid"));
						bean.setTitle(object.optString("rjs0"));
						bean.setIscollect(object.optString("iscollect"));
						bean.setReleaseUnit("发布单位:"+object.optString("rjs10"));
						String titleDateStr = object.optString("rjs5");
						if(titleDateStr!= null && titleDateStr.length() == 8){
							bean.setReleaseTime("发布时间:"+titleDateStr.substring(0, 4)+"-"+titleDateStr.substring(4, 6)+"-"+titleDateStr.substring(6, 8));
						}else{
							bean.setReleaseTime("发布时间:");
						}
						bean.setTextPath(object.optString("rjs8"));
						bean.setAbolishState(object.optString("rjs11"));
						list.add(bean);
					}
					Map reMap = new HashMap<String, Object>();
					reMap.put("list", list);
					reMap.put("count", count);
					// The server's keyword is passed along next to the list and count.
					reMap.put("keyword", keyword);
					msg.what = 102;
					msg.obj = reMap;
				}else{
					msg.what = 103;
				}
			}else{
				msg.what = 1001;
			}
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1001;
			handler.sendMessage(msg);
		}
	
		
	}
	/**
	 * Returns 0 for non-numeric text and for values beyond int range. "-3" parses to -3, which the
	 * caller also treats as no results.
	 */
	private static int parseCount(String count){
		try {
			return Integer.parseInt(count);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public void addCollect(String result){
		try {

			JSONObject obj = new JSONObject(result);
			// getString coerces non-string values, so a JSON true becomes "true" and a number 1
			// becomes "1". Both forms are matched below.
			String res = obj.getString("result");
			Message msg = handler.obtainMessage();
			// "1" and "true" give 105, "2" and "false" give 106, and anything else gives 104.
			if("1".equals(res)){
				msg.what = 105;
			}else if("2".equals(res)){
				msg.what = 106;
			}else if("true".equals(res)){
				msg.what = 105;
			}else if("false".equals(res)){
				msg.what = 106;
			}else {
				msg.what = 104;
			}
			// The raw reply text is attached for all three codes.
			msg.obj = result;
			handler.sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1001;
			handler.sendMessage(msg);
		}

	}
	
}
