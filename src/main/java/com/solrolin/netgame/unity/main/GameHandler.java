/*
 * A process-wide Handler drives the startup sequence as a chain of messages: a logo slideshow on a
 * background thread, an SD card check, a network check, a POST that checks the main program
 * version, an optional download and unzip, and finally starting the game player. Each step posts
 * the code of the next step. A failure posts UPDATE_SHOW_NOTIFY with a NOTIFY_* code, and
 * showNotifyDialog turns that into the single shared dialog, whose retry buttons re-enter the
 * chain. init must run before the chain starts, so that game and tips are set. Payloads travel in
 * a Bundle under the two keys that sendMsg and sendMsgDelay write.
 */
package com.solrolin.netgame.unity.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.solrolin.netgame.unity.tools.AppConfig;
import com.solrolin.netgame.unity.tools.FileUtil;
import com.solrolin.netgame.unity.tools.HttpUtil;
import com.solrolin.netgame.unity.tools.Kits;
import com.solrolin.netgame.unity.tools.LTRequest;
import com.solrolin.netgame.unity.ui.sweetalert.SweetAlertDialog;
import com.solrolin.netgame.unity.ui.sweetalert.SweetAlertDialog.OnSweetClickListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameHandler extends Handler{
	
	/**
	 * UPDATE_* codes are the msg.what values handled in handleMessage, one for each step of the
	 * startup chain.
	 */
	public static final int UPDATE_LOGO = 1000;

	public static final int UPDATE_CHECK_SD = 1001;

	public static final int UPDATE_CHECK_NET = 1002;

	public static final int UPDATE_CHECK_DLL = 1003;

	public static final int UPDATE_DOWN_DLL = 1004;

	public static final int UPDATE_UNZIP_DLL = 1005;

	public static final int UPDATE_START_GAME = 1006;
	
	public static final int UPDATE_REMOVE_VIEW = 1007;
	
	/**
	 * The NOTIFY_* codes below are never used as msg.what; they travel as the first int of the int
	 * array of an UPDATE_SHOW_NOTIFY message.
	 */
	public static final int UPDATE_SHOW_NOTIFY = 3000;
	
	public static final int NOTIFY_CLOSE = 3001;
	
	public static final int NOTIFY_CHECK_DLL = 3002;
	
	public static final int NOTIFY_CHECK_DLL_RETRY = 3003;
	
	public static final int NOTIFY_DOWN_DLL = 3004;
	
	public static final int NOTIFY_DOWN_DLL_RETRY = 3005;
	
	public static final int NOTIFY_UNZIP_DLL = 3006;
	
	public static final int NOTIFY_UNZIP_DLL_RETRY = 3007;

	public static final int NOTIFY_WAIT_FOR_INIT = 3008;
	
	public static final int NOTIFY_MEM_LIMIT = 3009;

	public static final int NOTIFY_SD_ERROR = 3010;

	public static final int NOTIFY_NET_ERROR = 3011;
	
	public static final int NOTIFY_DOWN_DLL_PROGRESS = 3012;
	
	
	
	/**
	 * A single dialog is reused for every notice; null means no dialog exists, and NOTIFY_CLOSE
	 * dismisses it and resets this to null.
	 */
	private SweetAlertDialog dialog = null;
	private Game game;
	/**
	 * Created on the first getInstance call; the no-arg Handler constructor binds it to the Looper
	 * of that calling thread, so every handleMessage step runs there.
	 */
	private static GameHandler mHandler = null;
	/**
	 * Display texts keyed by names such as update_retry; it is an empty object when loading fails,
	 * so every optString lookup falls back to its built-in default.
	 */
	private JSONObject tips;
	public static GameHandler getInstance() {
		if (mHandler == null) {
			mHandler = new GameHandler();
			
		} 
		return mHandler;
	}	

	/**
	 * Stores the Game used by dialogs and steps and loads tips; on an IO or JSON error tips is
	 * left empty rather than null.
	 */
	public void init(Game ctx){
		game = ctx;
		InputStream is;
		try {
			is = AppConfig.getInstance().openStream(AppConfig.INIT_TIPS,false);
			byte[] datas = new byte[is.available()];
			is.read(datas);
			tips = new JSONObject(new String(datas,"UTF-8"));
			is.close();
		} catch (IOException e) {
			tips = new JSONObject();
			e.printStackTrace();
		} catch (JSONException e) {
			tips = new JSONObject();
			e.printStackTrace();
		}

	}
	@Override
	public void handleMessage(Message msg) {
		// Either array is null when sendMsg left its key out; only UPDATE_SHOW_NOTIFY reads
		// intarrs, and only the download and unzip steps read info.
		int[] intarrs = msg.getData().getIntArray("handlerInfoIntArray");
		String[] info = msg.getData().getStringArray("handlerInfoStringArray");

		switch (msg.what) {

		case UPDATE_LOGO:
			System.out.println("UPDATE_LOGO");
			doShowLogo();
			break;

		case UPDATE_CHECK_SD:
			doCheckSDCard();
			System.out.println("UPDATE_CHECK_SD");
			break;

		case UPDATE_CHECK_NET:
			doCheckNet();
			System.out.println("UPDATE_CHECK_NET");
			break;

		case UPDATE_CHECK_DLL:
			doCheckDll();
			System.out.println("UPDATE_CHECK_DLL");
			break;

		case UPDATE_DOWN_DLL:

			doDownDll(info);
			System.out.println("UPDATE_DOWN_DLL");
			break;

		case UPDATE_UNZIP_DLL:
			doUnzipDll(info);
			System.out.println("UPDATE_UNZIP_DLL");
			break;

		case UPDATE_START_GAME:
			doStartGame();
			System.out.println("UPDATE_START_GAME");
			break;

		case UPDATE_REMOVE_VIEW:
			doRemoveUpdateView();
			System.out.println("UPDATE_REMOVE_VIEW");
			break;
		case UPDATE_SHOW_NOTIFY:
			// intarrs[0] selects the notice, and the string args are passed on as its extra text.
			showNotifyDialog(intarrs[0],info);
			break;

		default:
			break;

		}
	}
	
	
	
	/**
	 * Null or empty arrays are not put into the Bundle, so the receiver reads null for that key;
	 * e.g. sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_SD_ERROR}) stores only the int array.
	 */
	public void sendMsg(int what, int[] intarr,String... info){
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		if(info!=null && info.length>0){
			bundle.putStringArray("handlerInfoStringArray", info);
		}
		if(intarr!=null && intarr.length>0){
			bundle.putIntArray("handlerInfoIntArray", intarr);
		}
		
		msg.setData(bundle);
		sendMessage(msg);
	}
	
	/**
	 * Same Bundle layout as sendMsg, but the message is delivered after delayMillis.
	 */
	public void sendMsgDelay(int what, int[] intarr,long delayMillis,String... info){
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		if(info!=null && info.length>0){
			bundle.putStringArray("handlerInfoStringArray", info);
		}
		if(intarr!=null && intarr.length>0){
			bundle.putIntArray("handlerInfoIntArray", intarr);
		}
		
		msg.setData(bundle);
		sendMessageDelayed(msg, delayMillis);
	}
	
	private void showNotifyDialog(int type,final String... args) {
		// NOTIFY_CLOSE with no dialog does nothing; every other type creates the dialog if needed,
		// fills in the texts and listeners for its case, and then shows it.
		if(dialog != null || type != NOTIFY_CLOSE){
			if (dialog == null) {
				dialog = new SweetAlertDialog(game);
			}	
				
			String title = "";
			int dialogType=0;
			String content = null;
			String left  = null;
			String right = null;
			String center = null;
			OnSweetClickListener positiveL = null;
			OnSweetClickListener negativeL = null;
			OnSweetClickListener neutralL = null;
			switch (type) {
			case NOTIFY_CHECK_DLL:
				dialogType=SweetAlertDialog.PROGRESS_TYPE;
				content = tips.optString("update_check_dll","正在检测主程序版本…");
				break;

			case NOTIFY_CHECK_DLL_RETRY:
				dialogType=3;
				content = tips.optString("update_check_dll_fail","检测主程序版本失败,请重试！");
				right = tips.optString("update_exit","退出");
				// Exit dismisses the dialog and kills the whole process.
				negativeL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();

						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0); 
						
					}
				};
				left = tips.optString("update_retry","重试");
				positiveL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						// Retry re-runs the version check; the dialog is not dismissed, because
						// the next NOTIFY_CHECK_DLL notice reuses it.
						GameHandler.this.sendEmptyMessage(UPDATE_CHECK_DLL);
						
					}
				};
				break;
				
			case NOTIFY_DOWN_DLL:
				dialogType=SweetAlertDialog.PROGRESS_TYPE;
				// args[0] is required and is appended to the text; the first call passes "?/?"
				// until progress arrives, and any <br> in the tip text becomes a newline.
				content = tips.optString("update_down_dll","正在下载主程序更新 ,请稍后...") + args[0];
				content = content.replace("<br>", "\n");
				
				break;
				
			case NOTIFY_DOWN_DLL_PROGRESS: {
				// Progress updates only replace the text of a progress dialog that is already
				// showing, skipping changeAlertType and show; otherwise execution falls through to
				// the full setup below.
				dialogType=SweetAlertDialog.PROGRESS_TYPE;
				content = tips.optString("update_down_dll","正在下载主程序更新 ,请稍后...") + args[0];
				content = content.replace("<br>", "\n");
				// Only refresh the text while the progress dialog is already on screen
				if (dialog != null && dialog.getAlerType() == SweetAlertDialog.PROGRESS_TYPE && dialog.isShowing()){
					dialog.setContentText(content);
					return;
				}
			}
				break;

			case NOTIFY_DOWN_DLL_RETRY:
				dialogType=3;
				content = tips.optString("update_down_dll_fail","下载主程序更新失败,请重试！") + args[0];
				right = tips.optString("update_exit","退出");
				negativeL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
						
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0); 
					}
				};
				left = tips.optString("update_retry","重试");
				positiveL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						// A failed download also returns to the version check rather than
						// downloading again directly, so the update info is fetched afresh.
						GameHandler.this.sendEmptyMessage(UPDATE_CHECK_DLL);
						
					}
				};
				break;

			case NOTIFY_UNZIP_DLL_RETRY:
				dialogType=3;
				content = tips.optString("update_unzip_dll_fail","解压主程序更新失败,请重试！") + args[0];
				right = tips.optString("update_exit","退出");
				negativeL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
						
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0); 
					}
				};
				left = tips.optString("update_retry","重试");
				positiveL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						// An unzip failure likewise restarts from the version check.
						GameHandler.this.sendEmptyMessage(UPDATE_CHECK_DLL);
						
					}
				};
				break;

			case NOTIFY_WAIT_FOR_INIT:
				dialogType=SweetAlertDialog.PROGRESS_TYPE;
				content = tips.optString("update_wait_engine_init","正在初始化引擎 ,请稍后...");
				break;

			case NOTIFY_MEM_LIMIT:
				dialogType=8;
				// The text comes from the server's memLimitTip or the default in doCheckDll; Exit
				// is the only button.
				content = args[0];
				center = tips.optString("update_exit","退出");
				neutralL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
						
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0); 
					}
				};
				break;

			case NOTIFY_SD_ERROR:
				dialogType=6;
				content = tips.optString("update_check_sd_error","SD卡不可用,请检查SD卡是否松动或者拔掉数据线后重试!");
				content = content.replace("<br>", "\n");
				center = tips.optString("update_exit","退出");
				neutralL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						dialog.dismissWithAnimation();
						
						android.os.Process.killProcess(android.os.Process.myPid());
						System.exit(0); 
					}
				};
				
				break;
				
			case NOTIFY_NET_ERROR:
				dialogType=7;
				content = tips.optString("update_check_network_error","系统检测到你当前没有网络连接无法继续游戏,请设置网络后重试!");
				content = content.replace("<br>", "\n");
				
				left = tips.optString("update_retry","重试");
				positiveL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						// Retry re-runs the network check; Settings opens the system settings and
						// leaves the dialog on screen.
						GameHandler.this.sendEmptyMessage(UPDATE_CHECK_NET);
					}
				};
				
				right = tips.optString("update_setting","设置");
				negativeL = new OnSweetClickListener() {
					
					@Override
					public void onClick(SweetAlertDialog dialog) {
						Kits.openSetting(game);
					}
				};
				break;
				
			case NOTIFY_CLOSE:
				
				if(dialog!=null)dialog.dismissWithAnimation();
				// Resetting to null makes the next notice build a new dialog.
				dialog = null;
				return;
				
			default:
				
				break;
			}
			
			// title is always the empty string here, so any earlier title is cleared; a button is
			// set only when its text was assigned in the case above.
			dialog.changeAlertType(dialogType);
			dialog.setCancelable(false);
			if(title != null) dialog.setTitleText(title);
			if(content != null) dialog.setContentText(content);
			if(left != null) dialog.setConfirmText(left).setConfirmClickListener(positiveL);
			if(center != null) dialog.setMiddleText(center).setMiddleClickListener(neutralL);
			if(right != null) dialog.setCancelText(right).setCancelClickListener(negativeL);
			
			dialog.show();
		}
	}
	
	
	private void doShowLogo() {
		// Runs on its own thread because it sleeps between logos; the finally block still moves
		// the chain on to the SD check if loading or sleeping throws an IOException or
		// InterruptedException.
		new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is;
				try {

					for (String logo : AppConfig.getInstance().logos) {

						if (logo == null || logo.trim().length() == 0)
							continue;
						is = AppConfig.getInstance().openStream(
								AppConfig.LOGO_PATH + File.separator + logo,false);
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory the
						// full-screen images need.
						opt.inPreferredConfig = Bitmap.Config.RGB_565;
						opt.inPurgeable = true;
						opt.inInputShareable = true;
						Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
						is.close();
						// display time in milliseconds follows the first underscore of the file name
						int time = Integer.parseInt(logo.split("_")[1]);
						game.setBack(bitmap);
						Thread.sleep(time);

					}
					
					is = AppConfig.getInstance().openStream(
							AppConfig.UPDATE_BG,false);
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
					is.close();
					game.setBack(bitmap);

				} catch (IOException e) {
					
					e.printStackTrace();
				} catch (InterruptedException e) {
				
					e.printStackTrace();
				} finally{
					sendEmptyMessage(UPDATE_CHECK_SD);
				}
				
			}
		}).start();

	}

	/**
	 * Version info and the unzipped library are checked only when the SD card is usable; otherwise
	 * the SD error dialog, whose only button exits, ends the chain.
	 */
	private void doCheckSDCard() {
		if (AppConfig.getInstance().isSDOK()) {
			AppConfig.getInstance().loadVerInfo();
			AppConfig.getInstance().checkUnzipLib();
			sendEmptyMessage(UPDATE_CHECK_NET);
		}else{
			sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_SD_ERROR});
		}

	}

	private void doCheckNet() {
        // With no network the chain pauses on a dialog whose Retry sends UPDATE_CHECK_NET again.
        if (Kits.getNetWorkTypePrivate(game) == Kits.NETWORKTYPE_INVALID) {
			sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_NET_ERROR});
		}else{
			sendEmptyMessage(UPDATE_CHECK_DLL);
		}

	}

	private void doCheckDll() {

		// onStart shows the progress notice, and all three onFailure overloads lead to the retry
		// dialog.
		JsonHttpResponseHandler handler = new JsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				doFaild();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				doFaild();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				doFaild();
			}
			private void doFaild(){
				sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_CHECK_DLL_RETRY});
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				try {

						// A memLimit of 1 stops the chain at a dialog that can only exit.
						if (response.optInt("memLimit", 0) == 1) {
							String limitTip = response.optString("memLimitTip","手机内存不足，无法进入游戏!");
							sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_MEM_LIMIT},limitTip);
							return;
						} else {

							// getInt throws when updateFlag is missing, and the catch below turns
							// that into the retry dialog.
							int flag = response.getInt("updateFlag");
							switch (flag) {
							// Only flag 3 leads to a download; its four string fields must all be
							// present, or the catch shows the retry dialog.
							case 3:

								String dllVer = response.getString("dllVer");
								String dllName = response.getString("dllName");
								String dllUrl = response.getString("dllUrl");
								String dllSize = response.getString("dllSize");

								sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_DOWN_DLL},"?/?");

								sendMsg(UPDATE_DOWN_DLL, null, dllVer, dllName,
										dllUrl, dllSize);

								break;

							default:
								// Any other flag caches the whole response, shows the wait notice
								// and starts the player; that dialog stays until
								// UPDATE_REMOVE_VIEW closes it.
								Kits.setCacheUpdateInfo(response.toString());
								sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_WAIT_FOR_INIT});
								
								sendEmptyMessage(UPDATE_START_GAME);
								break;
							}
						}
					
					
				} catch (Exception e) {
					
					e.printStackTrace();
					sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_CHECK_DLL_RETRY});
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_CHECK_DLL});
				
			}
			
			
		};
		
		LTRequest req = HttpUtil.buildReq(AppConfig.getInstance().getCheckURL(), "POST", true);
		req.execute(handler);
		
	}

	private void doDownDll(String[] args) {
		// args hold the version, file name and URL in that order.
		final String dllVer = args[0];
		final String dllName = args[1];
		final String dllUrl = args[2];
		final String result = AppConfig.getInstance().getDownPath() + dllName;
		final String savePath = result + ".lttmp";
		File f = new File(savePath);
		// A leftover temporary file is deleted, so every download writes a fresh file.
		if(FileUtil.checkFileExists(savePath, false))f.delete();
		// A finished file that already exists skips the download and goes straight to unzip.
		if(FileUtil.checkFileExists(result, false)){
			sendMsg(UPDATE_UNZIP_DLL,null, dllVer, result);
		}else{
			FileAsyncHttpResponseHandler handlerFile = new FileAsyncHttpResponseHandler(f) {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					// The temporary name is kept until the download succeeds, so the final name
					// exists only for complete downloads.
					FileUtil.rename(file.getPath(), result);
					sendMsg(UPDATE_UNZIP_DLL,null, dllVer, result);
					
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, File file) {
					
					sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_DOWN_DLL_RETRY},"Code:" + statusCode);
				}
				
				@Override
				public void onProgress(long bytesWritten, long totalSize) {
					super.onProgress(bytesWritten, totalSize);
					String s = "";
					// Sizes are shown as whole kilobytes; e.g. 51200 of 1048576 bytes gives
					// "50KB/1024KB ".
					float byteW = bytesWritten / 1024.0f;
					float totalS = totalSize / 1024.0f;
					s += (int)byteW;
					s += "KB/";
					s += (int)totalS;
					s += "KB ";
					sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_DOWN_DLL_PROGRESS},s);
					
					
				}
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				
				
			};
			
			HttpUtil.downFile(dllUrl, handlerFile, true);
		}
		
		

	}

	private void doUnzipDll(String[] args) {
		// args[1] is the zip path; the version in args[0] is not read here.
		final String dllZip = args[1];

		new Thread(new Runnable() {

			@Override
			public void run() {
				// A null result means success: the library check runs again and the chain returns
				// to the version check.
				String result = FileUtil.unZip(dllZip, AppConfig.getInstance().getResourceDir());
				if (result == null) {
					AppConfig.getInstance().checkUnzipLib();
					sendEmptyMessage(UPDATE_CHECK_DLL);
				} else {
					sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_UNZIP_DLL_RETRY},"Error:" + result);
				}
				
				// The zip is deleted whether unzipping succeeded or not, so a later retry finds no
				// file and downloads it again.
				FileUtil.delFile(dllZip, false, null, null);
			}
		}).start();

	}

	private void doStartGame() {
		game.initUnityPlayer();
	}
	
	
	public void doRemoveUpdateView() {
		// The close is queued as a message, so the dialog is dismissed on a later handler turn,
		// after removeUpdateView has run.
		sendMsg(UPDATE_SHOW_NOTIFY, new int[]{NOTIFY_CLOSE});
		game.removeUpdateView();

	}


}
