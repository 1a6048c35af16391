/*
 * Contract for sending GET and POST requests and getting their outcome; each call carries an
 * integer code that success and fail receive along with the result text.
 */
package com.example.carloan.inter;

import com.loopj.android.http.RequestParams;

/**
 * 请求网络，接口作为发送内容，返回值，具体看实现
 *
 */
public interface HttpConnectListener {
	/**
	 * get请求(网址，发送成功或者错误的代码)
	 */
	void get(String url, int responseOfResultCode);
	
	/**
	 * post请求(参数，网址，发送成功或者错误的代码)
	 */
	void post(RequestParams params, String url, int responseOfResultCode);
	
	void success(String result, int responseOfResultCode);
	
	void fail(String result, int responseOfResultCode);
}
