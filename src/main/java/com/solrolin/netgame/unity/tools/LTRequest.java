/*
 * Describes one HTTP request (URL, method, parameters and sync or async mode) and sends it through
 * the android-async-http client. Callers construct it, add parameters with addParam or setParams,
 * then call execute with a response handler. params stays null until the first addParam, so a
 * request built without any sends no parameters.
 */
package com.solrolin.netgame.unity.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;

import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

public class LTRequest {
	// URL
	private String url;
	// 参数
	private RequestParams params;
	// GET or POST
	private String type;
	// 是否异步或同步
	private boolean async;

	/**
	 * 
	 * @param url
	 *            地址
	 * @param type
	 *            POST or GET
	 * @param async
	 *            异步或同步
	 */
	public LTRequest(String url, String type, boolean async) {
		super();
		this.url = url;
		this.params = null;
		this.type = type;
		this.async = async;
	}

	public void addParam(String key, String value) {
		if (params == null) {
			// Created on first use, so addParam can be called any number of times and each key
			// lands in the same RequestParams.
			params = new RequestParams();
		}
		params.put(key, value);
	}

	// setter() & getter()=========================================================================

	public String getUrl() {
		return url;
	}

	public RequestParams getParams() {
		return params;
	}

	public void setParams(RequestParams params) {
		this.params = params;
	}

	public String getType() {
		return type;
	}

	public boolean isAsync() {
		return async;
	}

	// 请求=========================================================================================
	public void execute(ResponseHandlerInterface responseHandler) {
		AsyncHttpClient client;
		if (isAsync()) {
			client = new AsyncHttpClient();
		} else {
			// SyncHttpClient runs the request on the calling thread and calls the handler before
			// execute returns.
			client = new SyncHttpClient();
		}
		// These retry rules are static on AsyncHttpClient, so they apply to every client in the
		// process, not only this one.
		AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
		AsyncHttpClient.allowRetryExceptionClass(ConnectTimeoutException.class);
		// Only the exact string "GET" selects GET; "get", null or any other value is sent as POST.
		if ("GET".equals(getType())) {
			client.get(getUrl(), getParams(), responseHandler);
		} else {
			// 默认采用POST
			client.post(getUrl(), getParams(), responseHandler);
		}
	}
}
