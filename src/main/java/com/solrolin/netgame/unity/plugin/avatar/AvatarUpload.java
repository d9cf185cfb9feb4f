/*
 * Lets the player pick an avatar image from the camera or the gallery, shrinks it, and reports the
 * resulting file path through the plugin's sendMessage. showPicturePicker shows a two-item dialog.
 * One item launches a camera intent that writes to image.jpg in the external storage root, and the
 * other launches a content chooser. onActivityResult receives the result, runs DownsizeImage, and
 * sends the path, or "error" if anything throws. DownsizeImage subsamples the bitmap and
 * compressImage writes it as JPEG. The context stored by onCreate must be an Activity, since both
 * the dialog and the launches cast it to one.
 */
package com.solrolin.netgame.unity.plugin.avatar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.ipaulpro.afilechooser.utils.FileChooseUtils;
import com.solrolin.netgame.unity.plugin.Plugin;
import com.solrolin.netgame.unity.plugin.PluginMgr;
import com.solrolin.netgame.unity.tools.Kits;
import com.solrolin.netgame.unity.tools.LTLog;
import com.solrolin.netgame.unity.tools.Res;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AvatarUpload extends Plugin{
	private static final String TAG = "LT Avatar Img Choose";
	private Context ctx;
	/**
	 * TAKE_PICTURE and CHOOSE_PICTURE are item positions in the picker list, 0 and 1, while the
	 * RESPONSE_ values are the request codes that onActivityResult matches.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private static final int RESPONSE_TAKE_PICTURE = 1001;
	private static final int RESPONSE_CHOOSE_PICTURE = 1002;
	private static final int CHOOSE_PICTURE = 1;
	
	public static AvatarUpload getInstance(){
		return (AvatarUpload)PluginMgr.getInstance().getPlugin(AvatarUpload.class.getName());
	}
	
	public void onCreate(Context ctx) {
		this.ctx = ctx;
	}
	
	public void load(int pri, String jsonPara) {
		super.load(pri, jsonPara);
	}
	
	/**
	 * Dialogs must be built on the UI thread, so the whole builder runs inside runOnUiThread; the
	 * cancel button has no listener and only dismisses the dialog.
	 */
	public void showPicturePicker(){
		((Activity)ctx).runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle(ctx.getString(Res.getResId("string", "lt_netgame_string_avatar_choose")));
				builder.setNegativeButton(ctx.getString(Res.getResId("string", "lt_netgame_string_menu_cancle")), null);
				builder.setItems(new String[] {
							ctx.getString(Res.getResId("string", "lt_netgame_string_avatar_photo")),
							ctx.getString(Res.getResId("string", "lt_netgame_string_avatar_album")) 
						}, 
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
								case TAKE_PICTURE:
									if ("mounted".equals(Environment.getExternalStorageState())) {
										// The camera writes to this fixed path, and
										// onActivityResult reads the same path for
										// RESPONSE_TAKE_PICTURE, so the two strings must stay in
										// step.
										Intent mIntent = FileChooseUtils.createGetPhotoFromCamera(Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg");
										((Activity)ctx).startActivityForResult(mIntent, RESPONSE_TAKE_PICTURE);
	                                } 
									else {
										Kits.showToast(ctx.getString(Res.getResId("string", "lt_netgame_string_avatar_photo_tip")));
	                                }
									break;
	
								case CHOOSE_PICTURE:
									if ("mounted".equals(Environment.getExternalStorageState())) {
										Intent mIntent = FileChooseUtils.createGetContentIntent("image/*");
										((Activity)ctx).startActivityForResult(mIntent, RESPONSE_CHOOSE_PICTURE);									
	                                } 
									else {
										Kits.showToast(ctx.getString(Res.getResId("string", "lt_netgame_string_avatar_choose_tip")));
	                                }
	                                break;
	
								default:
									break;
								}
							}
						});
				builder.create().show();
			}
		});
	}
	
	public void onActivityResult(Context ctx, int requestCode, int resultCode, android.content.Intent data) {
		try{
	        // A cancelled or failed pick sends nothing back.
	        if (resultCode == Activity.RESULT_OK) {
	            String lastImgPath = null;	
	            switch (requestCode) {
	            case RESPONSE_CHOOSE_PICTURE:
	            	// The downsized copy of a gallery image is written here, overwriting any
	            	// earlier camera or gallery result.
	            	String pic_Path = Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg";
	            	String filePath = null;
		            if(data != null) {
		            	Uri uri = data.getData();
		    			// If the result intent carries no Uri, uri.toString() throws and the outer
		    			// catch sends "error".
		    			LTLog.i(TAG, "Uri = " + uri.toString());
		    			try {
		    				filePath = FileChooseUtils.getPath(ctx, uri);
		    			} 
		    			catch (Exception e) {
		    				Log.e(TAG, "File select error", e);
		    			}
		    		}
		            if (filePath != null) {
		            	// When DownsizeImage returns false, for example for an image no larger
		            	// than 480x320, the original file path is sent instead of a copy.
		            	if (DownsizeImage(filePath, pic_Path)){
		                    lastImgPath = pic_Path;
		            	}
		            	else {
		    				lastImgPath = filePath;
		            	}
		            }
	                break;
	            case RESPONSE_TAKE_PICTURE:
	                String photoPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "image.jpg";
	            	// The photo is downsized in place; if DownsizeImage returns false, lastImgPath
	            	// stays null and nothing is sent.
	            	if (DownsizeImage(photoPath, photoPath)){
	                    lastImgPath = photoPath;
	            	}
	                break;
	            default: 
	                break;
	            }
	            
	            if(lastImgPath != null){
	            	sendMessage(lastImgPath);
	            }
	        } 
		}
		catch (Exception e) {
			sendMessage("error");
			e.printStackTrace();
		}
	};
	
	private void compressImage(Bitmap image, String dstPath) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
		// options lags one step, so the first loop pass re-encodes at quality 100, then 90, 80 and
		// so on. Example: 150,000 bytes is 146 after integer division by 1024, so the loop runs.
		// It stops once the output is below 103,424 bytes (101 KB).
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);  
		// lower the JPEG quality until the image is at most 100 KB
		while ( baos.toByteArray().length / 1024 > 100) {  
			baos.reset();
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}  
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray()); 
		File newFile = new File(dstPath);
		FileOutputStream fos = new FileOutputStream(newFile);
		byte[] buffer = new byte[1024*1024];
		int len = 0;
		try {
			while((len = isBm.read(buffer))>0){
				fos.write(buffer, 0, len);
			}
			fos.flush();
		} finally {
			fos.close();
		}
    } 
	
	public boolean DownsizeImage(String srcPath, String dstPath) { 
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth and
		// outHeight, so the size is read without loading pixels.
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		// Width is held to 960 and height to 640. Example: 2000x1000 is landscape, so be =
		// (int)(2000/960) = 2, and 1000x2000 is portrait, so be = (int)(2000/640) = 3. A square
		// image skips both branches and keeps be = 1 unless it is at most 480x320.
		float hh = 640f;
		float ww = 960f;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int be = 1;
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} 
		else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		else if (w <= (ww/2) && h <= (hh/2)){
			return false;
		}
		if (be <= 0) {
			be = 1;
		}
		// inSampleSize makes the decoder return roughly 1/be of each dimension.
		newOpts.inSampleSize = be;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// Only IOException is caught; any other exception from compressImage goes to the caller.
		try {
			compressImage(bitmap, dstPath);
			return true;
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
		return false;
    } 
}
