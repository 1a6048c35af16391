/*
 * Base activity that builds shared helpers when it is created: a Gson instance, an async HTTP
 * client with a 5000 ms timeout, the "device_date" preferences, one reusable toast and a bitmap
 * loader. It also registers a receiver for four broadcast actions and unregisters it on destroy.
 * Results from get and post are routed into success or fail together with the caller's index, so a
 * subclass can tell requests apart by overriding those two methods. Broadcasts become calls to
 * changeTextView, deteleControl and addControlButton, which are empty here and only take effect
 * through a subclass override.
 */
package com.example.carloan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.example.carloan.inter.ChangUi;
import com.example.carloan.inter.HttpConnectListener;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity implements ChangUi, HttpConnectListener{
	protected Gson mGson;
	private AsyncHttpClient httpClient;
	private SharedPreferences sp;
	protected Toast mToast;
	private ActivityBroadcastReceiver mReceiver;
	protected FinalBitmap fBitmap;
	protected PopupWindow pop;
	protected EditText etPop;
	protected Button btnPopSure;
	protected Button btnPopCannel;
	protected String typeName;
	protected ProgressDialog mDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGson = new Gson();
		httpClient = new AsyncHttpClient();
		// The library takes this timeout in milliseconds, so requests give up after five seconds.
		httpClient.setTimeout(5000);
		sp=getSharedPreferences("device_date", Context.MODE_PRIVATE);
		// A single toast is reused and only its text is changed, so repeated messages replace each
		// other instead of queuing up.
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		fBitmap = FinalBitmap.create(this);
		mReceiver=new ActivityBroadcastReceiver();
		IntentFilter filter =new IntentFilter();
		filter.addAction(ActivityBroadcastReceiver.ACTION_ACTIVITY_TEXTVIEW);
		filter.addAction(ActivityBroadcastReceiver.ACTION_ADD_CONTROL);
		filter.addAction(ActivityBroadcastReceiver.ACTION_DETEL_CONTROL_SUCCESS);
		filter.addAction(ActivityBroadcastReceiver.ACTION_BUTTON_SUCCESS);
		// Registration here is paired with the unregister call in onDestroy; they must stay
		// matched, because unregistering a receiver that was never registered throws
		// IllegalArgumentException.
		registerReceiver(mReceiver, filter);
	}
	protected String getDeviceAdress(){
		// Returns an empty string until an address has been stored under "device_address".
		return sp.getString("device_address", "");
	}
	/**
	 * 设置背景透明度 
	 * */
	protected void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 1.0 is fully opaque; PhotoActivity restores this value when its popup closes.
		lp.alpha = bgAlpha; // 0.0-1.0
		getWindow().setAttributes(lp);
	}
	protected Button getButton(Context mContext, String name) {
		Button button=new Button(mContext);
		// Width 280, height 120 and the top margin are raw pixels, not dp, so the button's
		// on-screen size changes with screen density.
		LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(
				280,120);
		params.topMargin=20;
		button.setLayoutParams(params);
		button.setText(name);
		return button;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	@Override
	public void changeTextView(String str) {
	}
	@Override
	public void deteleControl() {
	}
	@Override
	public void addControlButton() {
	}

	@Override
	public void post(RequestParams params,final String url,final int index) {
		// The index is passed back unchanged to success or fail, so overriding code can match each
		// response to the request that caused it.
		httpClient.post(url, params, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				success(response.toString(),index);
			}
			@Override
			public void onFailure(Throwable throwable, String responseString) {
				fail(responseString,index);
			}
		});
	}


	@Override
	public void get(final String url,final int index) {
		System.out.println("----System----success"+url);
		// Success is forwarded whether the body is a JSON object or a JSON array, as its string
		// form.
		httpClient.get(url, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				success(response.toString(),index);
			}
			@Override
			public void onSuccess(int statusCode, JSONArray response) {
				super.onSuccess(statusCode, response);
				success(response.toString(),index);
			}

			@Override
			public void onFailure(Throwable throwable, JSONArray errorResponse) {
				super.onFailure(throwable, errorResponse);
				fail(errorResponse.toString(),index);
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject errorResponse) {
				super.onFailure(throwable, errorResponse);
				System.out.println("----System-----fail "+ throwable.toString());
				// With no JSON error body there is nothing to forward, so a fixed network-failure
				// message is passed instead.
				if (errorResponse ==null) {
					fail("网络连接失败,请检查网络连接状态",index);
				}else {
					fail(errorResponse.toString(),index);
				}
			}
		});
	}
	@Override
	public void success(String str,int index) {
		System.out.println("----System-----success "+str);
	}
	@Override
	public void fail(String str,int index) {
		System.out.println("----System-----fail "+str);
		// The toast always shows the fixed network message, whatever str holds; str is only
		// printed.
		mToast.setText("网络连接失败,请检查网络连接状态");
		mToast.show();
	}
	public class ActivityBroadcastReceiver extends BroadcastReceiver{
		public static final String ACTION_ACTIVITY_TEXTVIEW="fjiot.cn.home.action_set_textview";
		public static final String ACTION_ADD_CONTROL="fjiot.cn.home.action_add_control";
		public static final String ACTION_DETEL_CONTROL_SUCCESS="fjiot.cn.home.action_detel_control_success";
		public static final String ACTION_BUTTON_SUCCESS="fjiot.cn.home.action_button_success";
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the text-change action reads an extra, "str"; the other actions carry no data.
			String action=intent.getAction();
			if (action.equals(ACTION_ACTIVITY_TEXTVIEW)) {
				String str=intent.getStringExtra("str");
				changeTextView(str);
			}else if (action.equals(ACTION_ADD_CONTROL)) {
			}else if (action.equals(ACTION_DETEL_CONTROL_SUCCESS)) {
				deteleControl();
			}else if (action.equals(ACTION_BUTTON_SUCCESS)) {
				addControlButton();
			}
		}
		
	}
}
