/*
 * Makes SOAP 1.2 calls with ksoap2. callWebService builds the request on the calling thread, runs
 * the HTTP call on a shared pool of three threads, and passes the response object or null to the
 * callback on the main looper. Each call gets its own transport, envelope and handler, so
 * concurrent calls share only the pool.
 */
package com.ralmeren.lawsearch.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 调用法规检索的 webservice：请求在后台线程发出，结果（应答元素，失败为 null）回到主线程交给回调。
 */
public class WebServiceUtils {
	private static final String NAMESPACE = "http://m.legal-search.example/laws/";
	/**
	 * At most three calls run at once, and later ones wait in the pool's queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	/**
	 * @param url 服务地址
	 * @param methodName 方法名
	 * @param properties 参数（arg0、arg1 ...）
	 * @param webServiceCallBack 回调
	 */
	public static void callWebService(String url, final String methodName,
			HashMap<String, String> properties, final WebServiceCallBack webServiceCallBack) {
		final HttpTransportSE transport = new HttpTransportSE(url);
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
		if (properties != null) {
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				soapObject.addProperty(entry.getKey(), entry.getValue());
			}
		}
		final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
		envelope.bodyOut = soapObject;
		envelope.dotNet = false;

		final Handler mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				webServiceCallBack.callBack((SoapObject) msg.obj);
			}
		};
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// Stays null after any exception or an empty response, so the callback must accept
				// null.
				SoapObject result = null;
				try {
					// The SOAP action is the namespace followed by the method name.
					transport.call(NAMESPACE + methodName, envelope);
					// 有返回内容时把整个应答元素交出去，调用方取 getProperty(0)
					if (envelope.getResponse() != null && envelope.bodyIn instanceof SoapObject) {
						result = (SoapObject) envelope.bodyIn;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on every path, so the callback runs once per call, even after a failure.
				mHandler.sendMessage(mHandler.obtainMessage(0, result));
			}
		});
	}

	public interface WebServiceCallBack {
		void callBack(SoapObject result);
	}
}
