/*
 * Base activity for the app's screens: on creation it registers itself with ExitForActivity,
 * stores the screen size in OlaApplication and works out the user's file directory, and it runs
 * location updates from onStart to onStop. DownLoadZip fetches the offline package into that
 * directory with DownLoaderTask, and zipHandler follows its messages, starts ZipExtractorTask on
 * the downloaded file and, when extraction ends, records the new version and sends
 * UPDATE_WEBVIEW_BROADCASE. The application's isUpdateZip flag is set when a download starts and
 * cleared at extraction end, so DownLoadZip starts no second download in between.
 */
package com.dalnozo.zxxt;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.IXTATIX.OLA.Common.ExitForActivity;
import com.dalnozo.zxxt.Common.BaiduLocation;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.MyNotification;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.DataBase.TblUserInfoData;
import com.dalnozo.zxxt.ZipFile.CommonProgressDialog;
import com.dalnozo.zxxt.ZipFile.DownLoaderTask;
import com.dalnozo.zxxt.ZipFile.ZipExtractorTask;

import java.io.File;

public class OlaActivity extends Activity{
	/**
	 * Set in onCreate from the account and user id; zipHandler uses it both as the zip's location
	 * and as the extraction target.
	 */
	private String useridFilePath="";
	private OlaApplication olaApp=null;
	private TblUserInfoData tblUserInfoData=null;
	private BaiduLocation baiduLocation=null;
	protected CommonProgressDialog mDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ExitForActivity.getInstance().addActivity(this);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float height=metric.heightPixels;
		float width=metric.widthPixels;
		olaApp=(OlaApplication)this.getApplicationContext();
		olaApp.windowHeight=height;
		olaApp.windowWidth=width;
		String acctId=""+olaApp.getAcctId();
		String user_id=olaApp.getUser_id();
		useridFilePath=CommonValue.GetUserFilePath(acctId, user_id);
	}
	
	@Override
	protected void onStart() {
		MyNotification.cancelAllNotifycation(this);
		if(olaApp==null)
			olaApp=(OlaApplication)this.getApplicationContext();
		if(baiduLocation==null)
			baiduLocation=new BaiduLocation(this);
		baiduLocation.startBaiduLoc();
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// baiduLocation is created in onStart, which runs before onStop, so it is set here.
		baiduLocation.onStop();
		super.onStop();
	}
	
	/**
	 * 启动自动更新离线包
	 */
	protected void DownLoadZip(Context mContext,boolean isCheck){
		olaApp=(OlaApplication)mContext.getApplicationContext();
		tblUserInfoData=new TblUserInfoData(mContext);
		String user_id=olaApp.getUser_id();
		int oldZipVer=tblUserInfoData.getZipVer(Integer.parseInt(user_id));
		String acctId=""+olaApp.getAcctId();
		File fd=new File(CommonValue.GetUserFilePath(acctId,user_id)+"default.html");
		if(!isCheck||(olaApp.cur_zipVersion>0&&oldZipVer<olaApp.cur_zipVersion)||!fd.exists())
		{
			// Blocks overlapping downloads until zipHandler clears the flag after extraction.
			if(!olaApp.isUpdateZip){
				CommonValue.CheckFilePathExists(olaApp.getAcctId()+"", olaApp.getUser_id());
				String zipDataUrl=olaApp.getSpString("zipdata_url", "");
				// An empty stored URL skips the download without setting the flag or showing the
				// dialog.
				if(zipDataUrl.length()>0){
					olaApp.isUpdateZip=true;
					showDownLoadZipDialog();
					zipHandler zipHandler=new zipHandler(mContext);
					DownLoaderTask downUpdateZipDataTask=new DownLoaderTask(zipDataUrl,useridFilePath,zipHandler,true);
					downUpdateZipDataTask.execute();
				}
			}
		}
	}
	protected void showDownLoadZipDialog(){
		mDialog=new CommonProgressDialog(this);
		mDialog.setMessage("数据初始化更新中···");
		// Not cancelable, so the dialog stays until zipHandler dismisses it after extraction.
		mDialog.setCancelable(false);
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.setProgress(0);
		mDialog.show();
	} 
	/**
	 * The context it holds is used to start extraction, update the stored version and send the
	 * broadcast.
	 */
	private class zipHandler extends Handler{
		private Context context=null;
		public zipHandler(Context context){
			this.context=context;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle  bundle=msg.getData();
			switch (msg.what) {
			// 下载进度
			case CommonValue.DOWNLOAD_ZIP_PROGRESS_HANDLER:
			case CommonValue.Extract_ZIP_PROGRESS_HANDLER:
				// Progress messages touch the dialog only while it is showing; a max of zero or
				// less or a negative progress is ignored, keeping the earlier value.
				if(mDialog!=null&&mDialog.isShowing()){
					int maxProgress=bundle.getInt("max");
					if(maxProgress>0)
						mDialog.setMax(maxProgress);
					//设置当前进度
					int progress = bundle.getInt("progress");
					if(progress>=0)
						mDialog.setProgress(progress);
				}
				break;
			// 下载完成，开始解压
			case CommonValue.DOWNLOAD_ZIP_FINISH_HANDLER:
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.setMessage("下载完成，正在解压···");
					mDialog.setProgress(-1);
				}
				// The downloader reports the saved file's name; it is extracted into the same user
				// directory, and this handler is passed on so extraction messages come back here.
				String zipFileName=bundle.getString("name");
				ZipExtractorTask extractorTask=new ZipExtractorTask(useridFilePath+zipFileName,useridFilePath, context, true,this);
				extractorTask.execute();
				break;
			// 解压完成
			case CommonValue.Extract_ZIP_FINISH_HANDLER:
				if(mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
					mDialog=null;
				}
				olaApp=(OlaApplication)context.getApplicationContext();
				olaApp.isUpdateZip=false;
				tblUserInfoData=new TblUserInfoData(context);
				// Stores the application's current version for this user, so later DownLoadZip
				// checks and the screens' comparisons treat the package as current.
				tblUserInfoData.updateZipVer(Integer.parseInt(olaApp.getUser_id()), olaApp.cur_zipVersion);
				Intent intent=new Intent();
				intent.putExtra("flag", 1);
				intent.setAction(CommonValue.UPDATE_WEBVIEW_BROADCASE);
				// Receivers such as MoreInfoActivity's refresh their banner on this action; the
				// extra flag is 1.
				context.sendBroadcast(intent);
				break;
			}
		}
	}
	
	
}
