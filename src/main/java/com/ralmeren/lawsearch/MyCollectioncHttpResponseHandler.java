/*
 * Parses an HTTP response body as JSON into a list of LawBean entries and reports the outcome to a
 * Handler as a Message. The byte-array onSuccess decodes the body and delegates to
 * onSuccess(String), which does the parsing. When "result" is true, the message has what 102 and a
 * map holding "list" and "count". A false result, a JSON error or a transport failure each send
 * what 1001 with no obj.
 */
package com.ralmeren.lawsearch;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ralmeren.lawsearch.bean.LawBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectioncHttpResponseHandler extends AsyncHttpResponseHandler {
	/**
	 * Receives every outcome; each path calls obtainMessage on it, so it must be non-null.
	 */
	Handler handler;
	public MyCollectioncHttpResponseHandler(Handler handler){
		this.handler = handler;
	}
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Only the code is sent, so the receiver cannot tell a network failure from a parse
		// failure.
		Log.e("","数据解析失败"+error);
		Message msg = handler.obtainMessage();
		msg.what = 1001;
		handler.sendMessage(msg);
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		// new String(byte[]) decodes with the platform default charset.
		onSuccess(new String(responseBody));
	}

	public void onSuccess(String response) {
		Log.e("","接口调用成功"+response);
		try {
			List<LawBean> list = new ArrayList<LawBean>();
			JSONObject obj = new JSONObject(response);
			// getBoolean throws if "result" is missing or not a boolean, and the catch then sends
			// 1001.
			boolean res = obj.getBoolean("result");
			Message msg = handler.obtainMessage();
			if(res){
				// Only the first element of "meassage" and the first element of its "list" are
				// read. The entries come from that element's "news" array.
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
					// optString gives "" for a missing key. "20150301" becomes "2015-03-01", while
					// any other length keeps just the label.
					if(titleDateStr!= null && titleDateStr.length() == 8){
						bean.setReleaseTime("发布时间:"+titleDateStr.substring(0, 4)+"-"+titleDateStr.substring(4, 6)+"-"+titleDateStr.substring(6, 8));
					}else{
						bean.setReleaseTime("发布时间:");
					}
					bean.setTextPath(object.optString("fileName"));
					bean.setAbolishState(object.optString("flagfilename"));
					list.add(bean);
				}
				// count stays a string, exactly as the server sent it.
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
}
