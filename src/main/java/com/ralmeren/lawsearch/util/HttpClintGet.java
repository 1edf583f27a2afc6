/*
 * Wraps seven remote operations (loginVerify, selectCollect twice, searchClause, searchContent,
 * addCollect, delCollect) as methods. Each method reads string values from a map and packs them
 * into a small XML document under SOAP argument arg0, with paging in arg1 and arg2 for the list
 * calls. It then sends the request to the one SearchPort endpoint through WebServiceUtils. Each
 * reply arrives in a callback that takes the first SOAP property as JSON text and passes it either
 * to parseResult, which posts a message on the constructor's handler, or to a new ResponseHandler
 * tagged with an operation name. A null SOAP result always ends in parseResult with an empty
 * string.
 */
package com.ralmeren.lawsearch.util;

import android.os.Handler;
import android.os.Message;

import com.ralmeren.lawsearch.ResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class HttpClintGet {

	/**
	 * Receives every outcome message; it must be non-null by the time a reply arrives, because
	 * parseResult calls obtainMessage on it.
	 */
	Handler handler;

	public HttpClintGet(Handler handler) {
		this.handler = handler;
	}

	// Escapes text placed inside the XML request parameters.
	private static String escapeXml(String text) {
		// The ampersand is replaced first so the entities added by the later replacements are not
		// escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Reads the boolean "result" and posts what 101 when it is true or 1001 when it is false, with
	 * the raw JSON as obj. Text that is not a JSON object, or that lacks a boolean "result" (such
	 * as the empty string passed on a null SOAP reply), throws JSONException and posts 1001 with
	 * no obj. Receivers therefore must not assume obj is set for 1001.
	 */
	public void parseResult(String jsondata) {
		try {

			JSONObject jsonArray = new JSONObject(jsondata);
			boolean res = jsonArray.getBoolean("result");

			Message msg = handler.obtainMessage();
			if (res) {
				msg.what = 101;
			} else {
				msg.what = 1001;
			}
			msg.obj = jsondata;
			handler.sendMessage(msg);

		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what = 1001;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Sends username, court and version as name, pwd and vnum, plus a fixed p element, to
	 * loginVerify; the reply goes through parseResult. String concatenation turns a missing map
	 * entry into the text null rather than failing.
	 */
	public void parserGet(Map map) {
		HashMap<String, String> properties = new HashMap<String, String>();

		String username = "" + map.get("username");
		String court = "" + map.get("court");
		String version = "" + map.get("version");

		String param = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"
				+ "<param>" + "<name>" + escapeXml(username) + "</name>" + "<pwd>" + escapeXml(court)
				+ "</pwd>" + "<vnum>" + version + "</vnum>" + "<p>ralmeren"
				+ "</p>" + "</param>";
		properties.put("arg0", param);
		WebServiceUtils
				.callWebService(
						"http://m.legal-search.example/laws/SearchPort",
						"loginVerify",
						properties,
						new WebServiceUtils.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								// A null result counts as failure and is reported through
								// parseResult; otherwise the first SOAP property is taken as the
								// JSON reply text.
								if (result != null) {
									String jsondata = result.getProperty(0)
											.toString();
									parseResult(jsondata);
								} else {
									parseResult("");
								}
							}
						});
	}

	/**
	 * Asks selectCollect for one page of entries. page and pagesize travel as the separate SOAP
	 * arguments arg1 and arg2 rather than inside the XML. The reply goes to ResponseHandler under
	 * the tag selectCollect.
	 */
	public void getMyCollection(Map map) {

		HashMap<String, String> properties = new HashMap<String, String>();
		String username = "" + map.get("username");
		String court = "" + map.get("court");
		String page = "" + map.get("page");
		String pagesize = "" + map.get("pagesize");
		String sort = "" + map.get("sort");

		String param = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"
				+ "<param>"
				+ "<name>"
				+ escapeXml(username)
				+ "</name>"
				+ "<pwd>"
				+ escapeXml(court)
				+ "</pwd>"
				+ "<sorts>"
				+ sort
				+ "</sorts>" + "</param>";
		properties.put("arg0", param);
		properties.put("arg1", page);
		properties.put("arg2", pagesize);

		WebServiceUtils
				.callWebService(
						"http://m.legal-search.example/laws/SearchPort",
						"selectCollect",
						properties,
						new WebServiceUtils.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									String jsondata = result.getProperty(0)
											.toString();
									new ResponseHandler(handler,
											"selectCollect", jsondata);
								} else {
									parseResult("");
								}
							}
						});
	}

	/**
	 * Runs a searchClause query. The keyword is read from the map key spelled keyWrod, so callers
	 * must use that exact key.
	 */
	public void getLawsList(Map map) {
		HashMap<String, String> properties = new HashMap<String, String>();
		String username = "" + map.get("username");
		String court = "" + map.get("court");
		String keyWrod = "" + map.get("keyWrod");
		String page = "" + map.get("page");
		String pagesize = "" + map.get("pagesize");
		String sort = "" + map.get("sort");
		String dbn = "" + map.get("dbn");
		// A missing entry arrives here as the text null after concatenation, so it is blanked: no
		// dbn key gives <dbn></dbn> instead of <dbn>null</dbn>.
		if ("null".equals(keyWrod) || keyWrod == null) {
			keyWrod = "";
		}
		if ("null".equals(dbn) || dbn == null) {
			dbn = "";
		}
		String param = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"
				+ "<param>"
				+ "<name>"
				+ escapeXml(username)
				+ "</name>"
				+ "<pwd>"
				+ escapeXml(court)
				+ "</pwd>"
				+ "<dbn>"
				+ dbn
				+ "</dbn>"
				+ "<keyword>"
				+ escapeXml(keyWrod)
				+ "</keyword>"
				+ "<sorts>" + sort + "</sorts>" + "</param>";

		properties.put("arg0", param);
		properties.put("arg1", page);
		properties.put("arg2", pagesize);
		WebServiceUtils
				.callWebService(
						"http://m.legal-search.example/laws/SearchPort",
						"searchClause",
						properties,
						new WebServiceUtils.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									String jsondata = result.getProperty(0)
											.toString();
									new ResponseHandler(handler,
											"searchClause", jsondata);
								} else {
									parseResult("");
								}
							}
						});
	}

	/**
	 * Requests one document's content from searchContent, describing it by file path, id, title,
	 * release date, release unit and flag. Unlike getLawsList, it reads the keyword from the key
	 * keyword. Because the reply goes through parseResult, the handler sees what 101 only when the
	 * JSON has result true.
	 */
	public void getLowText(Map map) {
		HashMap<String, String> properties = new HashMap<String, String>();

		String username = "" + map.get("username");
		String court = "" + map.get("court");
		String keyWrod = "" + map.get("keyword");
		String id = "" + map.get("id");
		String title = "" + map.get("title");
		String releaseUnit = "" + map.get("releaseUnit");
		String releaseTime = "" + map.get("releaseTime");
		if(releaseTime!=null){
		// Every dash is removed, so a dashed year-month-day value becomes an eight-digit run
		// before it is written into fbtime.
		releaseTime = releaseTime.replaceAll("-", "");
		}
		String abolishState = "" + map.get("abolishState");
		String textPath = "" + map.get("textPath");
		// Trimming drops surrounding whitespace; title, keyword and textPath are sent untrimmed.
		abolishState = abolishState.trim();
		username = username.trim();
		court = court.trim();
		id = id.trim();
		releaseUnit = releaseUnit.trim();
		releaseTime = releaseTime.trim();

		String param = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"
				+ "<param>"
				+ "<name>"
				+ escapeXml(username)
				+ "</name>"
				+ "<pwd>"
				+ escapeXml(court)
				+ "</pwd>"
				+ "<fileName>"
				+ textPath
				+ "</fileName>"
				+ "<rid>"
				+ id
				+ "</rid>"
				+ "<title>"
				+ escapeXml(title)
				+ "</title>"
				+ "<fbtime>"
				+ releaseTime
				+ "</fbtime>"
				+ "<dept>"
				+ releaseUnit
				+ "</dept>"
				+ "<flag>"
				+ abolishState
				+ "</flag>"
				+ "<keyword>" + escapeXml(keyWrod) + "</keyword>" + "</param>";
		properties.put("arg0", param);
		WebServiceUtils
				.callWebService(
						"http://m.legal-search.example/laws/SearchPort",
						"searchContent",
						properties,
						new WebServiceUtils.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									String jsondata = result.getProperty(0)
											.toString();
									parseResult(jsondata);
								} else {
									parseResult("");
								}
							}
						});
	}

	/**
	 * Builds the same selectCollect request as getMyCollection from the same keys, and tags the
	 * reply selectCollect as well.
	 */
	public void getMyCollectionList(Map map) {
		HashMap<String, String> properties = new HashMap<String, String>();

		String username = "" + map.get("username");
		String court = "" + map.get("court");
		String page = "" + map.get("page");
		String pagesize = "" + map.get("pagesize");
		String sort = "" + map.get("sort");

		String param = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"
				+ "<param>"
				+ "<name>"
				+ escapeXml(username)
				+ "</name>"
				+ "<pwd>"
				+ escapeXml(court)
				+ "</pwd>"
				+ "<sorts>"
				+ sort
				+ "</sorts>" + "</param>";

		properties.put("arg0", param);
		properties.put("arg1", page);
		properties.put("arg2", pagesize);
		WebServiceUtils
				.callWebService(
						"http://m.legal-search.example/laws/SearchPort",
						"selectCollect",
						properties,
						new WebServiceUtils.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									String jsondata = result.getProperty(0)
											.toString();
									new ResponseHandler(handler,
											"selectCollect", jsondata);
								} else {
									parseResult("");
								}
							}
						});
	}

	/**
	 * Calls addCollect with only name, pwd and fileName in the XML. The reply goes to
	 * ResponseHandler under the tag addDeleteCollect, which delCollectionLaw also uses.
	 */
	public void addCollectionLaw(Map map) {

		String username = "" + map.get("username");
		String court = "" + map.get("court");
		String rid = "" + map.get("rid");
		String title = "" + map.get("title");
		String releaseUnit = "" + map.get("releaseUnit");
		String releaseTime = "" + map.get("releaseTime");
		String textPath = "" + map.get("textPath");
		String abolishState = "" + map.get("abolishState");
		if(releaseTime!=null){
			releaseTime = releaseTime.replaceAll("-", "");
			}

		abolishState = abolishState.trim();
		username = username.trim();
		court = court.trim();
		rid = rid.trim();
		releaseUnit = releaseUnit.trim();
		releaseTime = releaseTime.trim();
		if(title!=null){
			title = title.replaceAll("<font color=#CC0000>", "").replaceAll("</font>", "");
			}

		String param = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"
				+ "<param>"
				+ "<name>"
				+ escapeXml(username)
				+ "</name>"
				+ "<pwd>"
				+ escapeXml(court)
				+ "</pwd>"
				+ "<fileName>"
				+ textPath
				+ "</fileName>"
				+ "</param>";

		HashMap<String, String> properties = new HashMap<String, String>();

		properties.put("arg0", param);
		WebServiceUtils
				.callWebService(
						"http://m.legal-search.example/laws/SearchPort",
						"addCollect",
						properties,
						new WebServiceUtils.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									String jsondata = result.getProperty(0)
											.toString();
									new ResponseHandler(handler,
											"addDeleteCollect", jsondata);
								} else {
									parseResult("");
								}
							}
						});
	}

	/**
	 * Calls delCollect with the map's rid value sent inside a uid element. The reply shares the
	 * addDeleteCollect tag with addCollectionLaw, so a receiver cannot tell the two apart by tag
	 * alone.
	 */
	public void delCollectionLaw(Map map) {

		String username = "" + map.get("username");
		String court = "" + map.get("court");
		String rid = "" + map.get("rid");

		username = username.trim();
		court = court.trim();
		rid = rid.trim();

		String param = "<?xml version='1.0' encoding='UTF-8' standalone='yes'?>"
				+ "<param>"
				+ "<name>"
				+ escapeXml(username)
				+ "</name>"
				+ "<pwd>"
				+ escapeXml(court)
				+ "</pwd>"
				+ "<uid>"
				+ rid
				+ "</uid>"
				+ "</param>";

		HashMap<String, String> properties = new HashMap<String, String>();
		properties.put("arg0", param);
		WebServiceUtils
				.callWebService(
						"http://m.legal-search.example/laws/SearchPort",
						"delCollect",
						properties,
						new WebServiceUtils.WebServiceCallBack() {
							@Override
							public void callBack(SoapObject result) {
								if (result != null) {
									String jsondata = result.getProperty(0)
											.toString();
									new ResponseHandler(handler,
											"addDeleteCollect", jsondata);
								} else {
									parseResult("");
								}
							}
						});
	}

}
