/*
 * Helpers that create LTRequest objects from a URL, method and async flag, attach parameters, and
 * execute them with the caller's response handler.
 */
package com.solrolin.netgame.unity.tools;

import android.net.Uri;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Http访问工具
 */
public class HttpUtil {
	public static final String HTTP_GET="GET";
	public static final String HTTP_POST="POST";
	
	/**
	 * 构建请求
	 * @param url 请求地址
	 * @param type GET或POST
	 * @param async 是否异步
	 * @param params 参数，每个参数的格式为Key=Value
	 * @return
	 */
	public static LTRequest buildReq(String url,String type,boolean async,String... params){
		LTRequest request = new LTRequest(url, type, async);
		for(String s:params){
			// Only pairs with exactly one '=' are kept, so "a=b=c" is dropped; values are passed
			// on as given.
			String[] sp = s.split("=");
			if(sp.length==2)
				request.addParam(sp[0], sp[1]);
		}
		return request;
	}
	
	public static LTRequest buildReq(String url,String type,boolean async,RequestParams params){
		LTRequest request = new LTRequest(url, type, async);
		request.setParams(params);
		return request;
	}
	
	public static String getParam(Object key,Object value){
		// Uri.encode escapes '=' and spaces, so getParam("q","a b") gives "q=a%20b", which
		// survives buildReq's split.
		return key+"="+Uri.encode(String.valueOf(value));
	}

	/**
	 * 下载文件
	 * @param url
	 * @param responseHandler
	 * @param async
	 */
	public static void downFile(String url,ResponseHandlerInterface responseHandler,boolean async){
		LTRequest req=buildReq(url, HTTP_GET, async);
		req.execute(responseHandler);
	}
	
	/**
	 * 必须以POST方式上传
	 * @param url
	 * @param responseHandler
	 * @param async
	 * @param file
	 */
	public static void uploadFile(String url,ResponseHandlerInterface responseHandler,boolean async,File file){
		com.loopj.android.http.RequestParams params=new com.loopj.android.http.RequestParams();
		try {
			// The file is sent as the "file" field. If it cannot be found, the handler gets a
			// failure with status 0 and no request is sent.
			params.put("file", file);
		} catch (FileNotFoundException e) {
			responseHandler.sendFailureMessage(0, null, null, e);
			return;
		}
		LTRequest req=buildReq(url, HTTP_POST, async, params);
		req.execute(responseHandler);
	}

	 
}
