/*
 * Sends SOAP 1.2 calls on a shared pool of three background threads and returns each result
 * through an Android Handler to the instance's callback. asyncSoapRequest builds the body from the
 * map, adds an AuthHeaderCS header and submits transport.call; the worker posts the response
 * object or an error string to mHandler, whose handleMessage decrypts the payload and calls
 * onSuccess, or calls onFailure. mHandler is built with the object, so construct it on a thread
 * with a Looper; callbacks run on that thread.
 */
package com.telvefen.sdls.net;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.encrypt.AES;
import com.telvefen.sdls.utils.CommonUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault12;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class AsyncSoapRequestUtils {
	// 需要同时处理发起的请求，所以这里起3个线程
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
	/**
	 * Shared by every request sent through this instance, so concurrent requests report to the
	 * same callback with nothing to tell them apart; if null, results are dropped.
	 */
	private SoapHandlerResponseInterface mCallBack = null;

	public AsyncSoapRequestUtils(SoapHandlerResponseInterface handler) {
		this.mCallBack = handler;
	}

	/**
	 * 发送soap请求
	 * 
	 * @param nameSpace webservice的nameSpace，在wsdl文件查看
	 * @param method 调用的方法名，login和update的参数会加密发送
	 * @param endPoint 服务地址
	 * @param map 请求参数
	 */
	public void asyncSoapRequest(String nameSpace, String method , String endPoint, HashMap<String, String> map) {
		Log.e("######", "request json = "+(("login".equals(method) || "update".equals(method)) ? "[hidden]" : map.toString()));
		SoapObject soap = new SoapObject(nameSpace, method);
		// Only login and update pass each value through CommonUtil.getEncryptData; parameters keep
		// the map's iteration order, so the LinkedHashMap overload preserves insertion order.
		if ("login".equals(method) || "update".equals(method)){ // 登录和更新模块单独做加密处理
			for(Map.Entry<String, String> entry: map.entrySet()){
				soap.addProperty(entry.getKey(), CommonUtil.getEncryptData(entry.getValue()));
			}
		}else {
			for(Map.Entry<String, String> entry: map.entrySet()){
				soap.addProperty(entry.getKey(), entry.getValue());
			}
		}
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		// 设置认证头
		Element[] header = new Element[1];
		header[0] = new Element().createElement(nameSpace, "AuthHeaderCS");
		Element username = new Element().createElement(nameSpace, "Username");
		username.addChild(Node.TEXT, CommonUtil.getEncryptData("admin"));

		header[0].addChild(Node.ELEMENT, username);
		Element password = new Element().createElement(nameSpace, "Password");
		password.addChild(Node.TEXT, CommonUtil.getEncryptData("SOAP_PASSWORD_PLACEHOLDER"));
		header[0].addChild(Node.ELEMENT, password);
		envelope.headerOut = header;
		envelope.bodyOut = soap;
		// 设置是否调用的是.Net开发的接口
		envelope.dotNet = false;
		final HttpTransportSE transport = new HttpTransportSE(endPoint);
		// The pool is static, so at most three requests from all instances run at once and the
		// rest wait in its queue.
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try{
					transport.call(method, envelope);
					if (envelope.getResponse() != null) {
						// 把返回的对象放到消息队列里面，用于之后处理
						mHandler.sendMessage(mHandler.obtainMessage(0, envelope.getResponse()));
					} else {
						// A message with no object falls to the last branch of handleMessage and
						// becomes onFailure.
						mHandler.sendEmptyMessage(0);
					}
				} catch (HttpResponseException e) {
					e.printStackTrace();
					// Error text is sent as a plain String, so handleMessage reaches its last
					// branch and calls onFailure without passing the text on.
					mHandler.sendMessage(mHandler.obtainMessage(0, e.getMessage()));
				} catch (IOException e) {
					mHandler.sendMessage(mHandler.obtainMessage(0, e.getMessage()));
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					mHandler.sendMessage(mHandler.obtainMessage(0, e.getMessage()));
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 使用默认的nameSpace和服务地址发送soap请求
	 * 
	 * @param method 调用的方法名
	 * @param service 服务名，拼接在服务地址后面
	 * @param map 请求参数
	 */
	public void asyncSoapRequest(String method,String service, LinkedHashMap<String, String> map) {
		// Uses a fixed namespace and appends service to a fixed base address.
		asyncSoapRequest("http://ws.vendor.example", method,"http://api.portal.example/services/"+service,map);
	}

	// 使用handler消息队列
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof SoapObject) {
				SoapObject obj = (SoapObject) msg.obj;
				try {
					String result = obj.getProperty(0).toString();
					try {
						// The first property must be a JSON string whose data field is Base64 AES
						// ciphertext; any parse or decrypt error becomes onFailure.
						JSONObject responseJSONObject = new JSONObject(result);
						String dataString = AES.decryptFromBase64(responseJSONObject.getString("data"), "AES_KEY_PLACEHOLDER");
						if (mCallBack != null) {
							mCallBack.onSuccess(dataString);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (mCallBack != null) {
							mCallBack.onFailure();
						}
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					// Reached when the response has no property at index 0; this is reported as
					// success with an empty string, not as failure.
					if (mCallBack != null) {
						mCallBack.onSuccess("");
					}
				}
			} else if (msg.obj instanceof SoapPrimitive) {
				// A primitive response is decrypted directly, with no JSON wrapper.
				SoapPrimitive object = (SoapPrimitive) msg.obj;
				String result = object.toString();
				try {
					String dataString = AES.decryptFromBase64(result, "AES_KEY_PLACEHOLDER");
					if (mCallBack != null) {
						mCallBack.onSuccess(dataString);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mCallBack != null) {
						mCallBack.onFailure();
					}
				}
			} else if (msg.obj instanceof SoapFault12) {
				Log.i("lawyer", ((SoapFault12)msg.obj).toString());
				if (mCallBack != null) {
					mCallBack.onFailure();
				}
			} else {
				if (mCallBack != null) {
					mCallBack.onFailure();
				}
			}
		}
	};
}
