/*
 * Unity's main activity, extended with helpers other code calls on it: dialing, copying to the
 * clipboard, saving an image to the media store, opening the image gallery, showing a confirm
 * dialog and ending the process. onCreate stores this activity in the static fields inst and
 * mContext, which the helpers rely on, so they work only after onCreate has run. onDestroy clears
 * inst but leaves mContext set. Each UI step is posted with runOnUiThread, so callers on other
 * threads can use it.
 */
package com.ar.belsanor;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileNotFoundException;

@SuppressLint("NewApi") public class MainActivity extends UnityPlayerActivity
{ 
	/**
	 * Callbacks for showLogoutDlg: onConfirm runs on the positive button and onCancel on the
	 * negative one. If the event is null, both buttons just close the dialog.
	 */
	public static interface LogoutDlgEvent{
		void onConfirm();
		void onCancel();
	}
	static 	
	{
		//执行顺序1
		System.out.println("yujun load lib");
	}

    private static final int SHOW_SPOT_AD = 100; // 显示插屏广告
    private static final int HIDE_SPOT_AD = 101; // 隐藏插屏广告
    private static final int SHOW_VIDEO_AD = 102; // 显示视频按钮
    private static final int SHOW_BANNER_AD = 103; // 显示banner广告
    private static final int HIDE_BANNER_AD = 104; // 隐藏banner广告
    private static final int OPEN_GALLERY_CODE = 11;

	/**
	 * Set in onCreate and cleared in onDestroy. SaveImageToGallery posts its toast through it, so
	 * it needs the activity to be alive.
	 */
	public static MainActivity inst;
	private final String TAG = "My Unity Video";

	private static Handler sHandler;
	private View mBannerView;

	/**
	 * Set in onCreate and never cleared. The clipboard, media store and dialog code all use it.
	 */
	public  static Context mContext;
	public MainActivity()
	{
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("yujun oncreate");
		mContext = this;
		inst = this;
	}
	
	public void callPhone(String number)
	{
		// ACTION_DIAL opens the dialer with the number filled in but does not place the call. For
		// example, "123" becomes tel:123.
		Intent intent=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+number));
		startActivity(intent);  
		
	}
	public void CopyToClipboard(String text)
	{
		ClipboardManager clip = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
		clip.setText(text);                                                                                                   
	}
	
	public void SaveImageToGallery(String file)
	{
		try {  
			System.out.println("yujun SaveImageToGallery");
	        File pictureFile = new File(file);  
	        Log.i("SaveImageToGallery",pictureFile.getPath()+"--"+pictureFile.length());
	        String value;
	        try {  
	            // A missing or unreadable file, or an insert that the media store refuses (null), is
	            // logged and ends the call: no toast, no broadcast.
	            value = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), pictureFile.getPath(), pictureFile.getName(), null);   
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	            return;
	        }  
	        if (value == null) {
	            return;
	        }
	        
	        // The toast is posted to the UI thread, so it shows no matter which thread called this
	        // method.
	        inst.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, "保存图片成功!", Toast.LENGTH_SHORT).show();  				
				}
			});
	          
	        Log.i("SaveImageToGallery",value+"--"+pictureFile.getPath()+"--"+pictureFile.length());
	        
	        // look up the file path of the inserted image
	        String [] proj={MediaStore.Images.Media.DATA};
	        // value is the content URI string returned by insertImage. Its DATA column gives the
	        // stored file's path, which the scanner broadcast below uses.
	        Cursor cursor =managedQuery( Uri.parse(value),
	                        proj, // Which columns to return
	                        null,       // WHERE clause; which rows to return (all rows)
	                        null,       // WHERE clause selection arguments (none)
	                        null); // Order-by clause (ascending by name)
	        int column_index=cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	        cursor.moveToFirst();
	        String imagePath  =  cursor.getString(column_index);
	        Log.d("StorageActivity", "married is " + imagePath);
	          
	        // 最后通知图库更新
	        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));  
	    } catch (Exception e) {  
	    	// Any other exception is logged by its message only and is not passed on to the
	    	// caller.
	    	Log.e("SaveImageToGallery",e.getMessage());

	    }  
	    
	}
	 
	public void OpenGallery()
	{
		System.out.println("openGallery");
		// Opens a viewer on the internal images of the media store. Its request code,
		// OPEN_GALLERY_CODE, is the one onActivityResult checks.
		Intent intent= new Intent(Intent.ACTION_VIEW,Uri.parse("content://media/internal/images/media"));
		startActivityForResult(intent, OPEN_GALLERY_CODE);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The result code is not checked here. A return with data only prints a line, and nothing
		// is read from data.
		if (requestCode == OPEN_GALLERY_CODE && data != null) {   
			System.out.println("get tupian!");
        }  
	}
	
	private void removeNewView(){

	}
	@Override
	protected void onDestroy() {
		// Drops the static reference before the activity is torn down. Helpers that use inst after
		// this point see null.
		inst = null;
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * Does nothing and always returns 0.
	 */
	public int _logout()
	{
		return 0;
	}
	
	public void _shutDownGame()
	{
		// Ends the whole process with status 0, not just this activity.
		System.exit(0);
	}

	public void showLogoutDlg(final LogoutDlgEvent event){
		// The dialog is built and shown on the UI thread with mContext. Neither button's handler
		// closes the app itself; each only forwards to the event.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(mContext).setTitle("\u786e\u8ba4\ufffd?\ufffd\ufffd\u5417\uff1f").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (event != null){
							event.onConfirm();
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (event != null){
							event.onCancel();
						}
					}
				}).show();
			}
		});
	}
	
	public static void printX(){
		System.out.println(" yujun x:12323232323232" );
	}
}
