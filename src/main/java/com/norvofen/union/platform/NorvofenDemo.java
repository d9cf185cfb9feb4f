/*
 * Runs a demo login, order and payment flow in which each step depends on state saved by the one
 * before. init sets the ready flag. platformLogin asks for a user name in a dialog. ltuserLogin
 * posts that name with the app, channel and platform ids and keeps the returned user id.
 * createLtOrder uses that id to fetch an order id. platformPay asks for an amount and posts a
 * simulated payment notice with the saved user and order data on a background pool. platformPay
 * and quit build dialogs only on the main thread and re-post themselves there when called from
 * another thread.
 */
package com.norvofen.union.platform;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.fxlib.util.FAApk;
import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.SystemUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * SDK接入示例
 */
public class NorvofenDemo extends NorvofenAdapter {

	private static final String NORVOFEN_LOGIN_URL = "http://netuser.demoplat.example/user/platlogin";
	private static final String NORVOFEN_ORDER_URL = "http://netuser.demoplat.example/order/allplat";
	private static final String NORVOFEN_CALLBACK_URL = "http://netuser.demoplat.example/charge_demo/notify";
	
	/**
	 * Set by ltuserLogin when the response status is 1, cleared by switchAccount and logout, and
	 * checked by createLtOrder before any order request.
	 */
	private String mLtUserId = null;
	/**
	 * Holds the name typed in the login dialog, which is then overwritten with the platform_uid
	 * from a successful login response.
	 */
	private String mUserName;
	/**
	 * Order id from createLtOrder, sent later as lt_orderid in the payment notification.
	 */
	private String mLtOrderId;
	/**
	 * Kept in a field so the background payment task can report to the caller of the latest
	 * platformPay.
	 */
	private DefaultCallback mPayCallback;
	private boolean isInitSuccess = false;
	
	
	@Override
	protected void init(DefaultCallback callback) {
		// Nothing here can fail, so the flag is set and SUCCESS reported unconditionally.
		this.isInitSuccess = true;
		callback.onCallback(DefaultCallback.SUCCESS, "初始化成功", null);
	}

	@Override
	protected void platformLogin(final DefaultCallback callback) {
		// Without a prior init, FAIL is reported and no dialog is shown.
		if(this.isInitSuccess) {
			float density = getActivity().getResources().getDisplayMetrics().density;
			
			LinearLayout main = new LinearLayout(getActivity());
			main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// Converts 10 dp to pixels; for example, density 2.0 gives 20 px of padding on each
			// side.
			int padding = (int)(10*density);
			main.setPadding(padding, padding, padding, padding);
			main.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(getActivity());
			text.setText("用户名：");
			main.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			final EditText edit = new EditText(getActivity());
			edit.setHint("用户名为admin0~admin9");
			main.addView(edit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			Builder builder = new AlertDialog.Builder(getActivity());
			// Not cancelable, so the dialog closes only through one of its two buttons, and each
			// button reports to the callback.
			builder.setCancelable(false);
			builder.setTitle("用户登录：");
			builder.setView(main);
			
			builder.setPositiveButton("登陆", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Stored after trimming with no further check, so even an empty entry makes
					// mUserName non-null for ltuserLogin.
					mUserName = edit.getText().toString().trim();
					callback.onCallback(DefaultCallback.SUCCESS, "登录成功", null);
				}
			});
			builder.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.onCallback(DefaultCallback.CANCEL, "登录取消", null);
				}
			});
			
			builder.show();
		}
		else{
			callback.onCallback(DefaultCallback.FAIL, "未初始化", null);
		}
	}

	@Override
	protected void ltuserLogin(DefaultCallback callback) {
		// mUserName stays null until the login dialog's positive button has been pressed.
		if(this.mUserName == null) {
			// 开发者未执行platformLogin的登录过程就调用了SDK的用户登录，建议开发者先执行platformLogin的登录
			callback.onCallback(DefaultCallback.FAIL, "请先登录", null);
		}
		else {
			try {
				// 第三方平台数据
				JSONObject jo_plat_data = new JSONObject();
				jo_plat_data.put("version", "1");
				jo_plat_data.put("user_name", this.mUserName);
				// 向服务器提交请求
				HashMap<String, String> reqData = new HashMap<String, String>();
				// SDK应用ID
				reqData.put("app_id", getLtAppId());
				// SDK渠道ID
				reqData.put("channel_id", getLtChannelId());
				// 判断READ_PHONE_STATE权限
				if(SystemUtil.checkPermission(getActivity(), Manifest.permission.READ_PHONE_STATE)) {
					// The uuid field is sent only when READ_PHONE_STATE is granted; otherwise the
					// request simply omits it.
					reqData.put("uuid", FADevice.getUUID(getAppContext()));
				}
				// SDK接入的平台类型
				reqData.put("plat_type", getAccessPlatform());
				// 第三方平台数据
				reqData.put("plat_data", jo_plat_data.toString());
				String rdata = FJHttp.request(NORVOFEN_LOGIN_URL, reqData, "post");
				// A body that is not a JSON object, or one missing status, throws and is turned
				// into FAIL by the catch below.
				JSONObject jo = new JSONObject(rdata);
				// Only status 1 counts as success; any other value reports FAIL and leaves the
				// stored ids unchanged.
				switch(jo.getInt("status")){
				case 1:
					// 保存用户ID
					this.mLtUserId = jo.getJSONObject("content").getString("uid");
					// From here on, mUserName carries the platform user id, which platformPay
					// sends as user_name.
					this.mUserName = jo.getJSONObject("platform_data").getString("platform_uid");
					Log.d("NorvofenAdapter", "Acme用户ID: "+ this.mLtUserId);
					Log.d("NorvofenAdapter", "Demo用户ID: "+ this.mUserName);
					callback.onCallback(DefaultCallback.SUCCESS, "登录成功", jo);
					break;
				default:
					callback.onCallback(DefaultCallback.FAIL, "登录失败", null);
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Network and JSON errors alike end here as FAIL, with the exception message
				// appended.
				callback.onCallback(DefaultCallback.FAIL, "登录失败，Exception: "+ e.getMessage(), null);
			}
		}
	}

	@Override
	protected void antiAddictionQuery(DefaultCallback callback) {
		// Every query reports USERTYPE_UNKNOWN.
		callback.onCallback(DefaultCallback.USERTYPE_UNKNOWN, "未知用户", null);
	}

	@Override
	public void switchAccount() {
		// Clearing the id first makes createLtOrder refuse orders until ltuserLogin stores a new
		// one.
		this.mLtUserId = null;
		login();
	}

	@Override
	protected void logout(DefaultCallback callback) {
		// The user id is dropped before delegating, so no order can be created for the logged-out
		// user.
		this.mLtUserId = null;
		super.logout(callback);
	}
	
	@Override
	protected void createLtOrder(DefaultCallback callback) {
		if(this.mLtUserId == null) {
			// 开发者未执行ltuserLogin的登录过程就调用了创建LT订单，建议开发者执行ltuserLogin的登录
			callback.onCallback(DefaultCallback.FAIL, "请先登录", null);
		}
		else {
			try {
				// 向服务器提交请求
				HashMap<String, String> reqData = new HashMap<String, String>();
				// 用户UID
				reqData.put("userid", this.mLtUserId);
				// CP的应用标识
				reqData.put("appId", getNorvofenInfo().get("LtAppId"));
				// CP即时ID
				reqData.put("instantid", getNorvofenInfo().get("LtInstantId"));
				// CP保留字段
				String reserve = getNorvofenInfo().get("LtReserve");
				reqData.put("reserve", reserve);
				// 第三方平台数据
				JSONObject jo_plat_data = new JSONObject();
				jo_plat_data.put("version", "1");
				reqData.put("plat_type", getAccessPlatform());
				reqData.put("plat_data", jo_plat_data.toString());

				String rdata = FJHttp.request(NORVOFEN_ORDER_URL, reqData, "post");
				JSONObject jo = new JSONObject(rdata);
				// getString throws when orderId is absent, and the catch reports that as an order
				// failure.
				this.mLtOrderId = jo.getString("orderId");
				
				Log.d("NorvofenAdapter", "ltUserId: " + this.mLtUserId);
				Log.d("NorvofenAdapter", "orderId: " + this.mLtOrderId);
				// An empty order id is treated the same as a missing one.
				if(mLtOrderId!=null && mLtOrderId.length()>0){
					callback.onCallback(DefaultCallback.SUCCESS, "订单创建成功", null);
				}
				else{
					callback.onCallback(DefaultCallback.FAIL, "订单创建失败, orderid=0", null);
				}
			}
			catch(Exception e) {
				callback.onCallback(DefaultCallback.FAIL, "订单创建失败", null);
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void platformPay(final DefaultCallback callback) {
		// Saved before the thread check so the re-posted call and the worker task report to the
		// same callback.
		this.mPayCallback = callback;
		// Dialogs must be built on the UI thread, so calls from other threads re-enter this method
		// through the main handler.
		if(!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					platformPay(callback);
				}
			});
		}
		else {
			
			final float density = getActivity().getResources().getDisplayMetrics().density;

			LinearLayout main = new LinearLayout(getActivity());
			main.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			int padding = (int)(10*density);
			main.setPadding(padding, padding, padding, padding);
			main.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView text = new TextView(getActivity());
			text.setText("支付金额：");
			main.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			
			final EditText edit = new EditText(getActivity());
			edit.setHint("单位：分");
			edit.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Prefilled from the MoneyAmount entry, with numeric input only; the hint gives the
			// unit as fen.
			edit.setText(getNorvofenInfo().get("MoneyAmount"));
			main.addView(edit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			
			Builder builder = new AlertDialog.Builder(getActivity());
			builder.setCancelable(false);
			builder.setTitle("确认支付：");
			builder.setView(main);
			
			builder.setPositiveButton("支付", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					int money;
					try {
						// For example, "600" yields 600, while an empty entry or a value beyond
						// int range throws and becomes 0.
						money = Integer.parseInt(edit.getText().toString().trim());
					} catch (NumberFormatException e) {
						// 空或无法解析的输入按无效金额处理
						money = 0;
					}
					// A zero or negative amount only shows an error message; no server request is
					// made and no callback fires.
					if(money <= 0){
						new AlertDialog.Builder(getActivity())
							.setMessage("支付金额不正确")
							.setPositiveButton("确定", null)
							.show();
					}
					else{
						// The HTTP request runs on the cached thread pool so the UI thread is not
						// blocked.
						requestServer(money);
					}
				}

				private void requestServer(final int money) {
					// 模拟支付成功后的通知，请根据实际情况修改收到通知的Url
					FJThread.getCachedPool().execute(new Runnable() {
						
						@Override
						public void run() {
							try {
								// 服务器通知请求
								HashMap<String, String> reqData = new HashMap<String, String>();
								// 用户名
								reqData.put("user_name", mUserName);
								// 平台用户ID
								reqData.put("lt_userid", mLtUserId);
								// 充值金额，单位是分
								reqData.put("money", money +"");
								// 平台订单号
								reqData.put("lt_orderid", mLtOrderId);
								// 第三方平台订单号
								reqData.put("platform_orderid", System.currentTimeMillis()+"");
								// The platform order number is the current time in milliseconds at
								// the moment of sending.
								String rdata = FJHttp.request(NORVOFEN_CALLBACK_URL, reqData, "post");
								// Only a body exactly equal to "success" reports code 20; any
								// other body, or any exception, reports code 21.
								if("success".equals(rdata)){
									mPayCallback.onCallback(20, "支付成功", null);
								}
								else{
									mPayCallback.onCallback(21, "支付失败", null);
								}
							} catch (Exception e) {
								e.printStackTrace();
								mPayCallback.onCallback(21, "支付失败", null);
							}
						}
					});
				}
			});
			builder.setNegativeButton("取消", new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling payment reports code 22 without contacting the server.
					callback.onCallback(22, "登录取消", null);
				}
			});
			
			builder.show();
		}
	}

	@Override
	protected void quit(final DefaultCallback callback) {
		// Same main-thread re-post as platformPay, since the choice dialog needs the UI thread.
		if(!FAApk.isUiThread()) {
			FAApk.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					quit(callback);
				}
			});
		}
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("选择退出结果：")
			.setIcon(android.R.drawable.ic_dialog_info);
			final String[] type = {"退出成功", "退出失败", "退出取消", "自定义退出"};
			// Item 0 is preselected, and the index tapped picks the quit result reported to the
			// callback.
			builder.setSingleChoiceItems(type, 0,new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch(which){
					case 0:
						// 退出成功
						callback.onCallback(DefaultCallback.QUIT_SUCCESS, "退出成功", null); 
						// Only the success choice finishes the activity.
						getActivity().finish();
						break;
					case 1:
						// 退出失败
						callback.onCallback(DefaultCallback.QUIT_FAIL, "退出失败", null); 
						break;
					case 2:
						// 退出取消
						callback.onCallback(DefaultCallback.QUIT_CANCEL, "退出取消", null); 
						break;
					case 3:
						// 自定义退出
						callback.onCallback(DefaultCallback.QUIT_CUSTOM, "自定义退出", null); 
						break;
					}
					// The dialog closes after any choice, once the callback has run.
					dialog.dismiss();
				}
			}).show();
		}
	}

	@Override
	public void showToolbar() {
		printToast("显示工具条");
	}

	@Override
	public void hideToolbar() {
		printToast("隐藏工具条");
	}
}
