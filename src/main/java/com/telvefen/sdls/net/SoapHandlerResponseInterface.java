package com.telvefen.sdls.net;

/**
 * 异步soap请求回调
 */
public interface SoapHandlerResponseInterface {
	/**
	 * 成功处理
	 * 
	 */
	public void onSuccess(String response);

	/**
	 * 请求失败
	 */
	public void onFailure();
}
