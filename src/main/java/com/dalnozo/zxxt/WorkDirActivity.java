/*
 * Hosts a local HTML work page in an OlaWebView and connects it to native camera, VIN recognition,
 * calendar and image-upload flows. The page sends requests to the handler. The handler launches
 * activities, and their results come back through onActivityResult and are passed to the page as
 * javascript: URLs whose arguments are escaped by jsString. Captured order data is written to
 * TblOrderData and processed by an ImageThread. The local image list is read from TblImgControl on
 * a worker thread and swapped in on the main thread through handler message 2. Broadcasts for
 * login and upload update row progress, reload the page or return the user to login, while
 * orderno, jsonStr, status and vin_no carry state from a page request to the later activity
 * result.
 */
package com.dalnozo.zxxt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.IXTATIX.OLA.Common.GetNetStyle;
import com.IXTATIX.OLA.Common.OLAFile;
import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Adapter.ImgListAdapter;
import com.dalnozo.zxxt.Adapter.MyListView;
import com.dalnozo.zxxt.Common.BaiduLocation;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.Exit;
import com.dalnozo.zxxt.Common.ImageThread;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.DataBase.TblImgControl;
import com.dalnozo.zxxt.DataBase.TblOrderData;
import com.dalnozo.zxxt.Interface.ListItemClickHelp;
import com.dalnozo.zxxt.Interface.OnTabActivityResultListener;
import com.dalnozo.zxxt.PopActivity.BaseCalendarPopActivity;
import com.dalnozo.zxxt.PopActivity.PopDeleActivity;
import com.dalnozo.zxxt.Service.OLAUploadImg;
import com.dalnozo.zxxt.Service.OlaWorkService;
import com.dalnozo.zxxt.Update.UpdateThread;
import com.dalnozo.zxxt.WebView.OlaWebView;
import com.ym.cc.vin.activity.CameraActivity;
import com.ym.cc.vin.activity.GetCameraActivity;
import com.ym.cc.vin.vo.ResultInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WorkDirActivity  extends OlaActivity implements OnTabActivityResultListener,View.OnClickListener,ListItemClickHelp{

	private OlaWebView webView = null;
	/**
	 * Request codes that route each launched activity's result to its case in onActivityResult or
	 * OnTabActivityResult.
	 */
	private final int REQUEST_TAKE_PIC = 11;
	private final int SELECT_DAY_REQUESTCODE = 12;
	private final int VIN_ALL_CAMERA_REQUESTCODE = 15;
	private final int CAMERA_REQUEST_CODE = 11;
	private final int DELETE_REQUETS_CODE = 14;
	private final int ZOOM_REQUEST_CODE = 20;
	private final int IMG_SHOW_REQUEST_CODE = 16;
	private final int VIN_GETCAMERA_REQUESTCODE = 17;
	private OlaApplication olaApp = null;
	/**
	 * File URL of the user's default.html with the application's parameters appended; a flag-1
	 * UPDATE_WEBVIEW broadcast reloads the page from it.
	 */
	private String localURL = "";
	private String useridFilePath = "";

	private ArrayList<HashMap<String, Object>> list = null;
	private ImgListAdapter adapter = null;
	private MyListView listView = null;
	private TextView tv_num = null;
	private String gotoUrl = "";
	/**
	 * Set by the WEBVIEW_CALL_CAMERA request and read when the camera result arrives; that result
	 * appends rectangle tags to it before storing.
	 */
	private String jsonStr = "";
	/**
	 * Last decoded VIN, empty until a scan succeeds; an empty value makes the similarity ratio 0
	 * for any non-empty order number, so the page is asked to alert.
	 */
	private String vin_no = "";
	private String orderno = "";
	/**
	 * Stays -1 until a framed camera result sets it to 1; it is stored with every order record.
	 */
	private int numType = -1;
	private int status = -1;
	private ImageThread imgImageThread = null;
	private TblImgControl tblImgControl = null;
	private ImageButton btn_close = null;
	private Button btn_upload = null;
	private LinearLayout lv_piclist = null;
	private Animation animation_enter = null;
	private Animation animation_exit = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_workdir);
		olaApp = (OlaApplication) getApplicationContext();
		init();
		animation_enter = AnimationUtils.loadAnimation(WorkDirActivity.this,
				R.anim.score_business_query_enter);
		animation_exit = AnimationUtils.loadAnimation(WorkDirActivity.this,
				R.anim.score_business_query_exit);
		// The list arrives asynchronously, and the adapter stays null until handler message 2
		// delivers it.
		upListData();
		// 数据更新
		new UpdateThread(WorkDirActivity.this, false).start();
	}
	private void init() {

	
	 listView = (MyListView) findViewById(R.id.imglist);
	 list = new ArrayList<HashMap<String, Object>>();
	 tv_num = (TextView) findViewById(R.id.photonum);
	 lv_piclist = (LinearLayout) findViewById(R.id.lv_piclist);
	 btn_close = (ImageButton) findViewById(R.id.imgbtn_close);//返回按钮
	 btn_close.setOnClickListener(this);
	 btn_upload = (Button) findViewById(R.id.btn_upload);//上传按钮
	 btn_upload.setOnClickListener(this);

		webView = (OlaWebView) findViewById(R.id.workdir_webview);
		webView.setContext(WorkDirActivity.this, handler);
		useridFilePath = CommonValue.GetUserFilePath("" + olaApp.getAcctId(),
				olaApp.getUser_id());
		localURL = "file://" + useridFilePath + "default.html";
		localURL = olaApp.addToUrl(localURL, "?");
		// When the page file is missing, nothing is loaded here and the page package is downloaded
		// instead.
		if (new File(useridFilePath + "default.html").exists()) {
			webView.loadUrl(localURL);
		} else {
			DownLoadZip(WorkDirActivity.this, true);
		}

		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(CommonValue.UPLOAD_IMG_FINISH);
		myIntentFilter
				.addAction(CommonValue.ACTION_LOGIN);
		myIntentFilter
				.addAction(CommonValue.UPLOAD_IMG_PROGRESS);
		myIntentFilter.addAction(CommonValue.UPDATE_WEBVIEW_BROADCASE);

		registerReceiver(mBroadcastReceiver, myIntentFilter);

		// After an automatic login, login is run again in OlaWorkService with the stored account
		// name and password. ACTION_LOGIN broadcasts carrying msgid and msg are handled by the
		// receiver registered above.
		if (olaApp.currentLoginFlag == CommonValue.AUTO_LOGIN_FLAG) {
		Intent intent = new Intent(WorkDirActivity.this,
					OlaWorkService.class);
			intent.putExtra("flag", CommonValue.HAND_LOGIN_FLAG);
			intent.putExtra("account_name", getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,
					MODE_PRIVATE).getString("account_name", "")); 
			intent.putExtra("account_pwd", getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME,
					MODE_PRIVATE).getString("account_pwd", ""));
			startService(intent);
		}
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(CommonValue.ACTION_LOGIN)) {
				// A missing msgid defaults to -6, so such a broadcast only shows its message. A
				// msgid of 1 downloads the page package again, and any other value returns to
				// login.
				int msgid = intent.getIntExtra("msgid", -6);
				String msg = "";
				if (intent.getStringExtra("msg") != null) {
					msg = intent.getStringExtra("msg");
				}
				if (msg.length() > 0) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
				switch (msgid) {
				case -6:

					break;
				case 1: // 重新下载主力文件

					DownLoadZip(WorkDirActivity.this, true);
					break;
				default:
					Exit.returnToLogin(context);
					break;
				}

			}

			if (CommonValue.UPDATE_WEBVIEW_BROADCASE.equals(action)) {
				int flag = intent.getIntExtra("flag", 0);
				webView.clearCache(true);
				// Flag 1 reloads the whole local page; any other flag only asks the page to
				// refresh its current task.
				if (flag == 1) {
					webView.loadUrl(localURL);
				} else {
					webView.loadUrl("javascript:getCurrentTask()");
				}
			}
			if (action
					.equals(CommonValue.UPLOAD_IMG_PROGRESS)) {
				String orderno = intent.getStringExtra("orderno");
				int progress = intent.getIntExtra("progress", 0);

				// Only the first row with a matching order number is updated before the loop
				// breaks. Removing that row is therefore safe, because no index is visited after
				// the removal.
				for (int i = 0; i < list.size(); i++) {
					if (list.get(i).get("orderno").equals(orderno)) {
						list.get(i).put("progress", progress);
						// A progress of -6 or above 100 carries a result code. For example,
						// progress 101 with msgid 0 and a non-empty msg shows a dialog whose
						// buttons start nothing, and then removes the row.
						if(progress==-6||progress>100){
							int msgid=intent.getIntExtra("msgid", -1);
							String msg="";
							if(intent.getStringExtra("msg")!=null){
								msg=intent.getStringExtra("msg");
							} 
							// A msgid of 1 or more is sent straight back to the upload service
							// with confirm 1, without asking the user.
							if(msgid>=1){
							Intent it=new Intent(WorkDirActivity.this,OLAUploadImg.class);
							it.putExtra("flag",msgid);
							it.putExtra("confirm",1);
							startService(it);
						} else if(msgid!=-1) {
							if(msg!=null&&msg.length()>0)
							showResultDialog(msgid, msg);
						}
						}
						if(progress>100)list.remove(i);
						break;
					}
				}
				notifyAdapter();

			}
			if (action
					.equals(CommonValue.UPLOAD_IMG_FINISH)) {
				// The reload is asynchronous, so notifyAdapter here only redraws the current list;
				// the refreshed list replaces it when message 2 arrives.
				upListData();

				String msg = intent.getStringExtra("msg");
				notifyAdapter();
				if (msg != null) {
					new AlertDialog.Builder(WorkDirActivity.this).setTitle("上传结果")
							.setMessage(msg).setPositiveButton("确定", null).show();
				}
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		upListData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case VIN_GETCAMERA_REQUESTCODE:
			if (resultCode == RESULT_OK && data != null) {
				Bundle bundle = data.getExtras();
				int rect_left = bundle.getInt("rect_left");
				int rect_top = bundle.getInt("rect_top");
				int rect_right = bundle.getInt("rect_right");
				int rect_bottom = bundle.getInt("rect_bottom");
				// Marks the order as captured with a frame; the four edges follow as tags appended
				// to the page's jsonStr.
				numType = 1;
				jsonStr += "<rect_left>" + rect_left + "</rect_left>";
				jsonStr += "<rect_top>" + rect_top + "</rect_top>";
				jsonStr += "<rect_right>" + rect_right + "</rect_right>";
				jsonStr += "<rect_bottom>" + rect_bottom + "</rect_bottom>";
				TblOrderData tblOrderData = new TblOrderData(WorkDirActivity.this);
				tblOrderData.addOrderData(orderno, jsonStr, numType, status);

				// The dialog stays up until the handler's FINISH_HANDLER or TOAST_HANDLER case
				// dismisses it.
				showProDialog(true);
				imgImageThread = new ImageThread(WorkDirActivity.this, handler);
				imgImageThread.start();
			}
			break;
		case ZOOM_REQUEST_CODE:
			// Only the presence of data is checked here; the result code is not.
			if (data != null) {
				getImageToView(data);
				showProDialog(true);
				imgImageThread = new ImageThread(WorkDirActivity.this, handler);
				imgImageThread.start();
			}
			break;
		case REQUEST_TAKE_PIC:
			if (resultCode == RESULT_OK) {
				showProDialog(true);
				imgImageThread = new ImageThread(WorkDirActivity.this, handler);
				imgImageThread.start();

			}
			break;
		case DELETE_REQUETS_CODE:
			if (resultCode == RESULT_OK) {
				// currentPosition was set by click() before the delete popup opened. Files and the
				// list row are removed only after the database delete returns true.
				tblImgControl = new TblImgControl(WorkDirActivity.this);
				if (tblImgControl.deletByOrderno((String) list.get(olaApp.currentPosition)
						.get("orderno"))) {
					OLAFile olaFile = new OLAFile();
					olaFile.deleteFileByPath(CommonValue.IMG_FILE_PATH
							+ list.get(olaApp.currentPosition).get("showImg"));
					olaFile.deleteFileByPath(CommonValue.IMG_FILE_PATH
							+ list.get(olaApp.currentPosition).get("imgStr"));

					list.remove(olaApp.currentPosition);
					notifyAdapter();

				}
			}

			break;

		case VIN_ALL_CAMERA_REQUESTCODE:
			if (resultCode == RESULT_OK && data != null) {
				ResultInfo result = (ResultInfo) data
						.getSerializableExtra("resultInfo");
				if (result != null) {
					try {
						// The recognizer's characters are decoded as GBK and trimmed. Any
						// exception is caught and ignored, which leaves the page unchanged.
						vin_no = new String(result.getCharInfo(), "gbk").trim();
						webView.loadUrl("javascript:SelectOrderno('" + jsString(vin_no)
								+ "')");
					} catch (Exception e) {

					}
				}
			}
			break;
		case SELECT_DAY_REQUESTCODE:// 选择的日期交给页面
			if (resultCode == RESULT_OK && data != null) {
				// The chosen date is escaped by jsString before it is placed inside the quoted
				// JavaScript argument.
				webView.loadUrl("javascript:SelectDay('" + jsString(data.getStringExtra("date")) + "')");
			}
			break;
		}

	}

	/**
	 * Showing always creates a new dialog and replaces the reference. Hiding does nothing when no
	 * dialog has been shown.
	 */
	private void showProDialog(boolean show) {
		if (!show) {
			if (progressDialog == null)
				return;
		}
		if (show) {
			progressDialog = ProgressDialog.show(WorkDirActivity.this, "", WorkDirActivity.this.getResources().getString(R.string.data_loading), false);
		} else {
			progressDialog.dismiss();

		}

	}

	private void notifyAdapter() {
		// The count label is updated even while the adapter is still null.
		tv_num.setText("" + list.size());
		if (adapter != null) {// 第一次读取列表（消息 2）之前还没有 adapter
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}
		// An empty list hides the picture panel and plays the exit animation.
		if(list.size()<=0){
			 
		lv_piclist.setVisibility(View.GONE);
		lv_piclist.startAnimation(animation_exit);

		}
	}
	
	@Override
	public void OnTabActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_TAKE_PIC) {
			if (resultCode == RESULT_OK) {
				// A missing gotoUrl becomes empty, in which case only the WebView cache is
				// cleared.
				gotoUrl = (data.getStringExtra("gotoUrl") != null) ? data
						.getStringExtra("gotoUrl") : "";
				if (gotoUrl.length() > 0) {
					webView.loadUrl(gotoUrl);
				} else {
					webView.clearCache(true);
				}

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The key is still passed to super afterwards, so the default back handling also runs.
			Exit.exit(WorkDirActivity.this);
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {

		webView.clearCache(true);
		// An IllegalArgumentException from unregistering is caught, so super.onDestroy still runs.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (IllegalArgumentException e) {
			if (e.getMessage().contains("Receiver not registered")
					&& !e.getMessage().contains("Receiver not registered")) {
				throw e;
			}
		}
		super.onDestroy();

	}

	protected void onStop() {
		webView.clearCache(true);
		super.onStop();
	}

	@Override
	public void click(int position, int whichButton) {
		// The position is stored on the application so that the DELETE_REQUETS_CODE result knows
		// which row to remove.
		olaApp.currentPosition = position;
		switch (whichButton) {
		case R.id.imgshow:// 查看详情
			Intent imgIntent = new Intent(WorkDirActivity.this,
					ImageShowActivity.class);
			imgIntent.putExtra("orderno", (String) list.get(position).get("orderno"));
			imgIntent.putExtra("picSrc", (String) list.get(position).get("imgStr"));
			imgIntent.putExtra("uploadtime", (String) list.get(position)
					.get("uploadtime"));
			imgIntent.putExtra("lat", (String) list.get(position).get("lat"));
			imgIntent.putExtra("lon", (String) list.get(position).get("lon"));
			imgIntent.putExtra("addr", (String) list.get(position).get("addr"));
			imgIntent.putExtra("lasttime", (String) list.get(position).get("lasttime"));
			
			startActivityForResult(imgIntent,
					IMG_SHOW_REQUEST_CODE);
			break;
		case R.id.btn_delete:// 删除记录
			Intent deleIntent = new Intent(WorkDirActivity.this,
					PopDeleActivity.class);
			startActivityForResult(deleIntent, DELETE_REQUETS_CODE);
			break;
		}
	}

	@Override
	public void onClick(View view) {
		 
		switch(view.getId()){
		case R.id.imgbtn_close://关闭
			// During an upload, the close button reuses PopDeleActivity to show the forbid
			// message. Request code 0 has no case in onActivityResult, so the popup's result is
			// ignored.
			if(olaApp.isUploading){
				Intent forbidIntent = new Intent(WorkDirActivity.this,PopDeleActivity.class);
				forbidIntent.putExtra("msg", this.getResources().getString(R.string.forbid_back));
				startActivityForResult(forbidIntent, 0);
			}else{
			if(lv_piclist.getVisibility()==View.VISIBLE){
				lv_piclist.setVisibility(View.GONE);
				lv_piclist.startAnimation(animation_exit);
			}
			}
			break;
		case R.id.btn_upload:
			if(olaApp.isUploading){
				Toast.makeText(this, this.getResources().getString(R.string.uploading),Toast.LENGTH_SHORT).show();
			   return ;
			}
			int networkType = new GetNetStyle(
					WorkDirActivity.this)
					.getCurrentNetType();
		
			// Type -1 shows a dialog with msgid -1, whose buttons start nothing. Type 0 shows a
			// dialog with msgid 2, whose buttons send flag 2 with confirm 0 or 1. Any other type
			// resets every row's progress to 0 and starts the upload service directly.
			if (networkType == -1) {
				showResultDialog(-1,
						this.getResources().getString(R.string.network_none));
			} else if (networkType == 0) {
				showResultDialog(2,this.getResources().getString(R.string.network_mobile));
				} else{
					for(int i=0;i<list.size();i++){
						list.get(i).put("progress", 0);
					}
					notifyAdapter();
					Thread thread=new Thread(){
					public void run(){

						// quitSafely runs before loop, so loop returns at once and the thread ends
						// after starting the service.
						Looper.prepare();
						Intent intent=new Intent(WorkDirActivity.this,OLAUploadImg.class);
						startService(intent);
						Looper.myLooper().quitSafely();// 事情做完，让下面的 loop 随即返回，线程结束
						Looper.loop();
					}
					};
					thread.start();
			}
			break;
			
		}
		
		}

	private Intent intent=null;
	private AlertDialog d=null;
	/**
	 * The intent and d fields keep the last service intent and dialog; the buttons act only for
	 * msgid -6, 1 or 2.
	 */
	private void showResultDialog(final int msgid,String info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(WorkDirActivity.this);
		builder.setTitle(this.getResources().getString(R.string.loginout_tips_title));
		builder.setMessage(info);
		builder.setIcon(R.drawable.icon);//设置图标，图片id即可
		// The positive slot carries the cancel label and sends confirm 0, while the negative slot
		// carries the ok label and sends confirm 1.
		builder.setPositiveButton(R.string.cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
									if(msgid==-6||msgid==1||msgid==2){
									intent=new Intent(WorkDirActivity.this,OLAUploadImg.class);
									intent.putExtra("flag", msgid);
									intent.putExtra("confirm",0);
									startService(intent);
									}
									 
								}
			});
		
		builder.setNegativeButton(R.string.ok,new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which) {
									if(msgid==-6||msgid==1||msgid==2){
									intent=new Intent(WorkDirActivity.this,OLAUploadImg.class);
									intent.putExtra("flag", msgid);
									intent.putExtra("confirm",1);
									startService(intent);
									}
									 
								}
						
				});
		
		d = builder.create();
		// The dialog is not cancelable, so it closes only through one of its two buttons.
		d.setCancelable(false);
		d.show();

	}
	
	 
	public void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 crop scaled to 480 by 480.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("scale", true);
		// With return-data set, the cropped bitmap comes back in the result extras under "data",
		// which getImageToView reads for ZOOM_REQUEST_CODE.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ZOOM_REQUEST_CODE);
	}
	 
	private void getImageToView(Intent data) {
	
		
		Bundle extras = data.getExtras();
	if (extras != null) {
		// The bitmap is saved under CAMERA_IMG_NAME in the external storage root. The ImageThread
		// is started after this save.
		Bitmap photo = extras.getParcelable("data");
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		String name = CommonValue.CAMERA_IMG_NAME;
		OLAImageProc.SaveImage(photo, path, name);
	}
	}
	
	// 计算字符串的相似度的函数.
	// 算法原理是计算将一个字符串转化成另一个字符串所需要的替换变化的最少字符数目.
	private int compare(String str, String target) {
		// d[i][j] is the fewest single-character inserts, deletes or substitutions that turn the
		// first i characters of str into the first j of target. For example, "abc" against "ABd"
		// gives 1, since a/A and b/B count as equal.
		int d[][]; // 矩阵
		int n = str.length();
		int m = target.length();
		int i; // 遍历str的
		int j; // 遍历target的
		char ch1; // str的
		char ch2; // target的
		int temp; // 记录相同字符,在某个矩阵位置值的增量,不是0就是1
		if (n == 0) {
			return m;
		}
		if (m == 0) {
			return n;
		}
		d = new int[n + 1][m + 1];
		for (i = 0; i <= n; i++) { // 初始化第一列
			d[i][0] = i;
		}

		for (j = 0; j <= m; j++) { // 初始化第一行
			d[0][j] = j;
		}

		for (i = 1; i <= n; i++) { // 遍历str
			ch1 = str.charAt(i - 1);
			// 去匹配target
			for (j = 1; j <= m; j++) {
				ch2 = target.charAt(j - 1);
				// Characters whose codes differ by exactly 32 count as equal, which covers ASCII
				// upper and lower case.
				if (ch1 == ch2 || ch1 == ch2 + 32 || ch1 + 32 == ch2) {
					temp = 0;
				} else {
					temp = 1;
				}
				// 左边+1,上边+1, 左上角+temp取最小
				d[i][j] = min(d[i - 1][j] + 1, d[i][j - 1] + 1, d[i - 1][j - 1]
						+ temp);
			}
		}
		return d[n][m];
	}

	private void upListData() {
		// Reads the image rows for the current user off the main thread and hands them to the
		// handler as message 2.
		Thread thread = new Thread() {
			public void run() {
				super.run();
				Looper.prepare();
				tblImgControl = new TblImgControl(WorkDirActivity.this);
				// 列表交给主线程再换，主线程上的读写不会遇到一半换掉的列表
				handler.obtainMessage(2, tblImgControl.findByUid(olaApp.getUser_id())).sendToTarget();

				Looper.myLooper().quitSafely();// 事情做完，让下面的 loop 随即返回，线程结束
				Looper.loop();
			}
		};
		thread.start();
	}

	/**
	 * Normalizes edit distance by the longer length. For example, a distance of 3 between two
	 * 17-character strings gives 1 - 3/17 ≈ 0.82. Two empty strings give 0/0, which is NaN in
	 * float arithmetic.
	 */
	public float getSimilarityRatio(String str, String target) {
		return 1 - (float) compare(str, target)
				/ Math.max(str.length(), target.length());
	}

	private int min(int one, int two, int three) {
		// The parameter one first takes the smaller of one and two, and that value is then
		// compared with three; for example, min(3,1,2) gives 1.
		return (one = one < two ? one : two) < three ? one : three;
	}

	// 将文本转为JavaScript单引号字符串中的内容
	private static String jsString(String s) {
		String text = String.valueOf(s);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c < 128 && Character.isLetterOrDigit(c)) {
				sb.append(c);
			} else {
				// toHexString drops leading zeros, so the loop pads to four digits.
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int k = hex.length(); k < 4; k++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			Intent intent;
			String value;
			double ratio;
			switch (msg.what) {
			case OlaWebView.WEBVIEW_CALL_VINANDORDERNO:// 识别出的订单号与VIN码比对
				// Compares the page's order number with the last scanned VIN and stores the record
				// only if they are similar enough.
				orderno = bundle.getString("orderno");
				jsonStr = bundle.getString("jsonStr");
				ratio = getSimilarityRatio(orderno, vin_no);
				// Rounds to two decimals. For example, 0.8049 rounds to 0.80, which fails the
				// strict > 0.8 test and triggers the page alert, while distance 3 over 17
				// characters rounds to 0.82 and passes.
				ratio = Math.round(ratio * 100);
				ratio = ratio / 100;
				if (ratio > 0.8) {
					TblOrderData tblOrderData = new TblOrderData(WorkDirActivity.this);
					tblOrderData.addOrderData(orderno, jsonStr, numType, status);

					showProDialog(true);
					imgImageThread = new ImageThread(WorkDirActivity.this,
							handler);
					imgImageThread.start();

				} else {
					webView.loadUrl("javascript:VinAlert('" + jsString(orderno) + "','"
							+ jsString(vin_no) + "','" + ratio + "')");
				}

				break;
			case ImageThread.FINISH_HANDLER:
				// The reload is asynchronous, so the refreshed list arrives later through message
				// 2; the page is then told which order was processed.
				upListData();
				notifyAdapter();
				showProDialog(false);
				webView.loadUrl("javascript:updateDiscern('" + jsString(orderno) + "')");
				break;
			case 2:
				// The list and adapter are replaced only here on the main thread, after which
				// notifyAdapter binds the new adapter.
				list = (ArrayList<HashMap<String, Object>>) msg.obj;
				adapter = new ImgListAdapter(WorkDirActivity.this, list,
						WorkDirActivity.this);
				notifyAdapter();

				break;
			case ImageThread.TOAST_HANDLER:
				// An ImageThread failure or notice is shown to the user, and the progress dialog
				// opened for that thread is closed.
				value = bundle.getString("value");
				Toast.makeText(WorkDirActivity.this, value, Toast.LENGTH_LONG)
						.show();
				showProDialog(false);
				break;

			case CommonValue.SHOW_PIC_LIST:
				int flag = bundle.getInt("flag");
				// A flag of 1 or more shows the panel, and 0 or less hides it; the animation plays
				// only when the visibility actually changes.
				if (flag >= 1 && lv_piclist.getVisibility() == View.GONE) {
					lv_piclist.setVisibility(View.VISIBLE);
					lv_piclist.startAnimation(animation_enter);
				} else if (flag <= 0 && lv_piclist.getVisibility() == View.VISIBLE) {
					lv_piclist.setVisibility(View.GONE);
					lv_piclist.startAnimation(animation_exit);
				}
				break;

			case CommonValue.HANDLER_SELECT_DAY:// 选择日期
				intent = new Intent(WorkDirActivity.this,
						BaseCalendarPopActivity.class);
				startActivityForResult(intent, SELECT_DAY_REQUESTCODE);

				break;
			case OlaWebView.WEBVIEW_CALL_VINCANERA_ALL:// 拍照识别VIN码
			{
				// Location is started before the camera opens. The decoded VIN returns through
				// VIN_ALL_CAMERA_REQUESTCODE.
				new BaiduLocation(WorkDirActivity.this).startBaiduLoc();
				intent = new Intent(WorkDirActivity.this, CameraActivity.class);
				startActivityForResult(intent, VIN_ALL_CAMERA_REQUESTCODE);
			}
				break;
			case OlaWebView.WEBVIEW_CALL_CAMERA:// 为指定订单拍照
				// These values are kept in fields until the framed camera result arrives under
				// VIN_GETCAMERA_REQUESTCODE.
				orderno = bundle.getString("orderno");
				gotoUrl = bundle.getString("gotoUrl");
				jsonStr = bundle.getString("jsonStr");
				status = bundle.getInt("status");
				new BaiduLocation(WorkDirActivity.this).startBaiduLoc();
				intent = new Intent(WorkDirActivity.this,
						GetCameraActivity.class);
				startActivityForResult(intent, VIN_GETCAMERA_REQUESTCODE);
				break;
			case 30005:// 网络访问失败
				Toast.makeText(WorkDirActivity.this, "网络访问失败!",
						Toast.LENGTH_SHORT).show();
				webView.loadUrl("javascript:btnShow()");
				break;
			}
		}
	};
	private ProgressDialog progressDialog = null;
	

}
