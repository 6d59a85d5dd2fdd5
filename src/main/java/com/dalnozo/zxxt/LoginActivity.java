/*
 * Shows a start image, then after a two-second delay either jumps straight to MainActivity when a
 * stored account name and password are both non-empty, or switches to a login form. A background
 * MyThread records version, model, device identifiers and screen size into shared preferences,
 * then reports back through the handler with message 1. The delay thread posts message 10, which
 * runs handlerLogin on the main thread. A manual login sends the typed credentials to
 * OlaWorkService and waits for the ACTION_LOGIN broadcast, where msgid 1 means success. The
 * account drop-down lists saved users from TblUserInfoData, can fill the form from a row, and
 * deletes rows through the click callback.
 */
package com.dalnozo.zxxt;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.IXTATIX.OLA.Common.DeviceUuidFactory;
import com.IXTATIX.OLA.Common.OLAFile;
import com.IXTATIX.OLA.Common.OLAString;
import com.dalnozo.zxxt.Adapter.UserInfoListAdapter;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.ConstantSet;
import com.dalnozo.zxxt.Common.GetPixel;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.DataBase.TblUserInfoData;
import com.dalnozo.zxxt.Interface.ListItemClickHelp;
import com.dalnozo.zxxt.PopActivity.PopDeleActivity;
import com.dalnozo.zxxt.Service.OlaWorkService;
import com.dalnozo.zxxt.Update.UpdateThread;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Implements ListItemClickHelp so the drop-down adapter can report delete-button taps back through
 * click; the View.OnClickListener method is empty because each view in the form gets its own
 * anonymous listener.
 */
public class LoginActivity extends OlaActivity implements OnClickListener,
		ListItemClickHelp {

	/**
	 * The form views stay null until handlerLogin inflates the login layout; on the auto-login
	 * path they are never set, so code that touches them must only run once the form is shown.
	 */
	private EditText name_input = null;
	private EditText pwd_input = null;
	private TextView tv_msg = null;
	private Button btn_login = null;
	private IntentFilter intentFilter = null;
	private OlaApplication olaApp = null;

	/**
	 * Hold the last values read by CheckEmpty; the login click handler reads the fields again when
	 * it builds the service intent.
	 */
	private String account = null;
	private String accountpwd = null;
	/**
	 * Written only on the first start, when MyThread finds no stored mobileType.
	 */
	private String mobileType = "";
	private String systemType = "";
	private MyThread thread = null;
	private Context context = null;
	/**
	 * Written on MyThread and copied into OlaApplication on the main thread when message 1
	 * arrives.
	 */
	private String model = "";
	private String versionName = "";
	private LinearLayout mLoadingLayout;// 加载等待动画

	private ImageView img_start_page = null;

	/**
	 * Compared against the string returned by the reflective call in isHarmonyOS.
	 */
	private static final String HARMONY_OS = "harmony";

	private UserInfoListAdapter dropDownAdapter = null;
	private TextView tv_help = null;
	private TextView tv_manage = null;
	/**
	 * Request code for the help dialog; onActivityResult only passes results to the superclass, so
	 * nothing is done with the answer.
	 */
	private final int HELP_REQUEST_CODE = 5;

	/**
	 * MyThread starts first, so device details are gathered while the permission prompts and the
	 * start image are handled. handlerLogin is then scheduled two seconds later, so neither the
	 * form nor the jump to MainActivity happens before that delay.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autologin);
		context = this;
		this.olaApp = (OlaApplication) getApplicationContext();
		// HAND_LOGIN_FLAG marks a manual login; handlerLogin changes it to AUTO_LOGIN_FLAG when
		// stored credentials are used.
		this.olaApp.currentLoginFlag = CommonValue.HAND_LOGIN_FLAG;
		this.olaApp.isUpdateZip = false;// 是否更新模板
		thread = new MyThread();
		thread.start();
		// The start image path is built from the account and user ids held by OlaApplication, plus
		// logo.png; if no bitmap can be loaded from it, the first built-in start page is used
		// instead.
		String mPath = CommonValue.GetUserFilePath(olaApp.getAcctId() + "",
				olaApp.getUser_id()) + "logo.png";

		this.img_start_page = (ImageView) this
				.findViewById(R.id.img_start_page);

		// On API 30 and above, broad file access is granted on its own settings screen, so the
		// user is sent there under request code 1008 when it is not yet granted.
		if (Build.VERSION.SDK_INT >= 30) { // Android 11及以上
			if (!Environment.isExternalStorageManager()) {
				Intent intent = new Intent(
						Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
				intent.setData(Uri.parse("package:" + context.getPackageName()));
				startActivityForResult(intent, 1008);

			}
		}

		// Each flag is true when that permission is still missing.
		boolean camera = (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
		boolean mic = (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
		boolean location_gps = (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED);
		boolean location_network = (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
		boolean sdcard_w = (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);
		boolean sdcard_r = (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED);

		// Any missing storage, camera or location permission triggers one combined request for all
		// six under code 1009; a missing microphone permission alone does not trigger it.
		if (sdcard_w || sdcard_r || camera || location_gps || location_network) {
			ActivityCompat.requestPermissions(
					this,
					new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.CAMERA,
							Manifest.permission.RECORD_AUDIO,
							Manifest.permission.ACCESS_FINE_LOCATION,
							Manifest.permission.ACCESS_COARSE_LOCATION },
					1009);

		}

		// On API 26 and above a missing microphone permission is also asked for on its own under
		// code 1010, which the switch in onRequestPermissionsResult does not handle.
		if (Build.VERSION.SDK_INT >= 26) {
			if (mic) {
				ActivityCompat.requestPermissions(this,
						new String[] { Manifest.permission.RECORD_AUDIO },
						1010);

			}
		}

		// The start image is only set when read permission is already granted at this moment; on a
		// first launch the grant comes later, and nothing is set on the view here.
		if (ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			Bitmap bitmap = CommonValue.getLoacalBitmap(mPath);
			if (bitmap != null) {
				img_start_page.setImageBitmap(bitmap);
			} else {
				img_start_page
						.setBackgroundDrawable(getResources().getDrawable(
								ConstantSet.statrtPageArr[0]));
			}

		}

		// After 2000 ms this thread posts message 10, which calls handlerLogin; an interrupt skips
		// the message and leaves the start screen up. The local name hides the MyThread field of
		// the same name.
		Thread thread = new Thread() {
			public void run() {
				try {
					sleep(2000);
					handler.sendEmptyMessage(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		};
		thread.start();

	}

	/**
	 * Results from the settings screen and the help dialog arrive here and are only passed to the
	 * superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Auto-login needs both stored account_name and account_pwd to be non-empty. Otherwise the
	 * login layout replaces the start layout, the ACTION_LOGIN receiver is registered as not
	 * exported so other apps cannot send to it, the views are bound, and an UpdateThread is
	 * started.
	 */
	private void handlerLogin() {
		if (OlaSharePreference.getOlaSharePreference(this)
				.getSPString("account_name").length() > 0
				&& OlaSharePreference.getOlaSharePreference(this)
						.getSPString("account_pwd").length() > 0) {
			// 自动登录
			this.olaApp.currentLoginFlag = CommonValue.AUTO_LOGIN_FLAG;// 当前登录方式为自动登录否则为手动登录
			TurnToHome(CommonValue.AUTO_LOGIN_FLAG);
		} else {
			// Every findViewById call below depends on this layout being set first.
			setContentView(R.layout.activity_login);

			intentFilter = new IntentFilter();
			intentFilter.addAction(CommonValue.ACTION_LOGIN);
			ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter,
					ContextCompat.RECEIVER_NOT_EXPORTED);

			name_input = (EditText) findViewById(R.id.account_et);
			pwd_input = (EditText) findViewById(R.id.pwd_et);

			tv_msg = (TextView) findViewById(R.id.tv_msg);

			btn_login = (Button) findViewById(R.id.btn_login);
			this.tv_help = (TextView) findViewById(R.id.tv_help);
			this.tv_manage = (TextView) findViewById(R.id.tv_manage);
			btn_login.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The credentials go to OlaWorkService with HAND_LOGIN_FLAG. Its answer arrives as
					// the ACTION_LOGIN broadcast, which hides the loading overlay again.
					if (CheckEmpty()) {
						mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_checklogin);
						mLoadingLayout.setVisibility(View.VISIBLE);// 显示动画
						// The flag extra tells the service which login mode this is; name and
						// password are sent exactly as typed, without trimming.
						Intent intentWorkService = new Intent(
								LoginActivity.this, OlaWorkService.class);
						intentWorkService.putExtra("flag", CommonValue.HAND_LOGIN_FLAG);
						intentWorkService.putExtra("account_name",
								name_input.getText().toString());
						intentWorkService.putExtra("account_pwd", pwd_input
								.getText().toString());
						startService(intentWorkService);
					}
				}
			});

			tv_help.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens PopDeleActivity with the help text as its message and waits for a
					// result under HELP_REQUEST_CODE.
					Intent intent = new Intent(LoginActivity.this,
							PopDeleActivity.class);
					intent.putExtra("msg", LoginActivity.this.getResources()
							.getString(R.string.help_tips));
					startActivityForResult(intent, HELP_REQUEST_CODE);
				}
			});

			// The drop-down is rebuilt on every tap so it reflects the current saved users, then
			// anchored under the tapped view.
			tv_manage.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 初始化popView
					initPopView();
					// 显示popView,并设置出现的位置
					popView.showAsDropDown(v);
				}
			});

			// Started only when the form is shown, so the auto-login path never starts an
			// UpdateThread here.
			UpdateThread updateThread = new UpdateThread(this.context, false);
			updateThread.start();
		}

	}

	/**
	 * Created during construction on the main thread, so both messages are handled there: 1 copies
	 * the model and versionName from MyThread into OlaApplication, and 10 runs handlerLogin. Other
	 * codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				olaApp.MODE_VERSION = model;
				olaApp.versionName = versionName;
				break;
			case 10:
				handlerLogin();
				break;
			}
			super.handleMessage(msg);
		}

	};

	// this is the receiver
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(CommonValue.ACTION_LOGIN)) {

				mLoadingLayout = (LinearLayout) findViewById(R.id.fullscreen_loading_checklogin);
				mLoadingLayout.setVisibility(View.GONE);// 隐藏动画
				// A missing msgid defaults to -6 and a missing msg becomes empty. The message text
				// is shown first and then replaced for -6, so an intent with no extras ends with
				// the fixed network-failure text. Codes other than 1 and -6 leave the service's
				// text showing and keep the form.
				int msgid = intent.getIntExtra("msgid", -6);
				String msg = (intent.getStringExtra("msg") != null ? intent
						.getStringExtra("msg") : "");
				tv_msg.setText(msg);
				switch (msgid) {
				case 1:// 登录成功
					pwd_input.setText("");// 清空密码
					TurnToHome(CommonValue.HAND_LOGIN_FLAG);
					break;
				case -6:
					tv_msg.setText("网络连接失败");
					break;
				}
			}
		}
	};

	/**
	 * Collects app and device details off the main thread and ends by sending message 1, so the
	 * handler copies versionName and model only after they are set. A NameNotFoundException skips
	 * the version, model and versionCode writes, but the rest still runs.
	 */
	private class MyThread extends Thread {
		@Override
		public void run() {

			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(
						context.getPackageName(),
						PackageManager.GET_CONFIGURATIONS);
				versionName = pi.versionName;

				isHarmonyOS();

				isHarmony(LoginActivity.this);
				model = Build.MODEL;
				OlaSharePreference.getOlaSharePreference(LoginActivity.this)
						.editInt("versionCode", pi.versionCode);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}

			// The app's Linux user id is stored under APP_UID on every start.
			int uid = getApplicationInfo().uid;// 为其自己的应用程序分配的用户ID
			OlaSharePreference.getOlaSharePreference(LoginActivity.this)
					.editInt("APP_UID", uid);

			// The block runs only while mobileType is still unset, so model, system release, uuid
			// and screen size are recorded once, on the first start. Later starts keep the stored
			// values.
			if (OlaSharePreference.getOlaSharePreference(LoginActivity.this.context)
					.getSPString("mobileType").equals("")) {
				if (OlaSharePreference.getOlaSharePreference(LoginActivity.this)
						.getSPString("mobileType").length() == 0) {
					mobileType = Build.MODEL;
					systemType = Build.VERSION.RELEASE;
					OlaSharePreference.getOlaSharePreference(LoginActivity.this)
							.editString("mobileType", mobileType);
					OlaSharePreference.getOlaSharePreference(LoginActivity.this)
							.editString("systemType", systemType);
				}

				if (OlaSharePreference.getOlaSharePreference(LoginActivity.this)
						.getSPString("uuid").length() <= 0) {
					String uuid = new DeviceUuidFactory(LoginActivity.this)
							.getUuid();
					// An empty uuid is not stored; because mobileType is already saved by then,
					// later starts do not try again.
					if (uuid.length() > 0) {
						OlaSharePreference.getOlaSharePreference(LoginActivity.this).editString(
								"uuid", uuid);
					}
				}

				if (OlaSharePreference.getOlaSharePreference(LoginActivity.this)
						.getSPString("screenpixel").length() == 0) {
					String screenpixel = GetPixel
							.getScreenPixel(LoginActivity.this);
					OlaSharePreference.getOlaSharePreference(LoginActivity.this)
							.editString("screenpixel", screenpixel);
				}

				try {
					model = Build.MODEL;
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// Runs on every start, whichever branch above was taken, before completion is
			// reported.
			OLAFile.DeleteFileWhichconformTheDifTime(CommonValue.IMG_FILE_PATH,
					"", 10, 1);

			handler.sendEmptyMessage(1);
			super.run();
		}

	}

	@Override
	protected void onDestroy() {
		try {
			unregisterReceiver(broadcastReceiver);
		} catch (IllegalArgumentException e) {
			// The receiver is registered only when the login form is shown; ignore
		}
		super.onDestroy();
	}

	/**
	 * Starts MainActivity with flag 1 and finishes this activity so it is removed from the back
	 * stack.
	 */
	private void TurnToHome(int loginflag) {
		Intent i = new Intent(LoginActivity.this, MainActivity.class);
		i.putExtra("flag", 1);
		this.startActivity(i);
		LoginActivity.this.finish();
	}

	/**
	 * Reads both fields into account and accountpwd. It returns false with a toast when either is
	 * empty by OLAString.isEmpty, or when OLAString.isSpecialCharater rejects the account. Only
	 * the account is checked for such characters, not the password.
	 */
	boolean CheckEmpty() {
		this.account = name_input.getText().toString();
		this.accountpwd = pwd_input.getText().toString();
		if (OLAString.isEmpty(this.account) || OLAString.isEmpty(accountpwd)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.input_empty), Toast.LENGTH_SHORT).show();
			return false;
		}
		if (OLAString.isSpecialCharater(this.account)) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.specialstring),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;

	}

	/**
	 * Loads a class by name through reflection and invokes getOsBrand on it. The result is true
	 * only when the call succeeds and returns exactly the HARMONY_OS string; any exception, such
	 * as the class not existing, gives false.
	 */
	public static boolean isHarmonyOS() {
		try {
			Class clz = Class.forName("com.huawei.system.BuildEx");
			Method method = clz.getMethod("getOsBrand");
			return HARMONY_OS.equals(method.invoke(clz));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The result is true only when the named class loads and the explicit component resolves to at
	 * least one activity through queryIntentActivities. Any Throwable is printed, and the method
	 * then returns isHarmony, which is never changed from false.
	 */
	public static boolean isHarmony(Context context) {
		boolean isHarmony = false;
		try {
			Class<?> clz = Class.forName("ohos.aafwk.ability.Ability");
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setPackage("com.huawei.systemmanager");
			intent.setComponent(new ComponentName("com.huawei.systemmanager",
					"com.huawei.systemmanager.puremode.PureModeActivity"));
			return context.getPackageManager()
					.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
					.size() > 0;
		} catch (Throwable throwable) {
			throwable.printStackTrace();
		}
		return isHarmony;
	}

	/**
	 * Called back from UserInfoListAdapter with the row position and the id of the tapped child
	 * view. Only btn_delete is handled, and list and listView exist only after initPopView. The
	 * row's uid must be stored as an Integer for the cast to work, and the row leaves the list and
	 * the adapter is refreshed only if the database delete succeeds.
	 */
	@Override
	public void click(int position, int which) {
		switch (which) {
		case R.id.btn_delete:
			if (this.tblUserInfoData.DeleteUserInfo((Integer) list.get(
					position).get("uid"))) {
				list.remove(position);
				dropDownAdapter.notifyDataSetChanged();
				listView.setAdapter(dropDownAdapter);
				Toast.makeText(context, "清除完成", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Rebuilt by initPopView on each manage tap.
	 */
	private PopupWindow popView = null;

	private ListView listView = null;
	/**
	 * Rows from TblUserInfoData.getUserInfo; the click handlers read the uid, account and
	 * accountpwd keys from each row.
	 */
	private ArrayList<HashMap<String, Object>> list = null;

	// 当前登陆日志操作记录
	private TblUserInfoData tblUserInfoData = null;

	/**
	 * 初始化PopView清除操作记录界面
	 */
	private void initPopView() {
		// Dismissing the old window before building a new one keeps two drop-downs from being open
		// at once.
		if (null != popView) {
			popView.dismiss();
		}

		// 实例化
		tblUserInfoData = new TblUserInfoData(this);

		list = tblUserInfoData.getUserInfo();

		dropDownAdapter = new UserInfoListAdapter(this, list, this);

		listView = new ListView(this);
		listView.setClickable(true);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(Color.LTGRAY));
		listView.setDividerHeight(1);
		listView.setAdapter(dropDownAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a row copies its stored account and password into the form and closes
				// the window; a null row is ignored.
				HashMap<String, Object> m = list.get(position);
				if (null != m) {
					String account = (String) m.get("account");
					String accountpwd = (String) m.get("accountpwd");
					name_input.setText(account);
					pwd_input.setText(accountpwd);
					popView.dismiss();
				}
			}
		});

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int width = metrics.widthPixels;
		int height = metrics.heightPixels;

		// The width is nine tenths of the screen with integer division done first, so a
		// 1080-pixel-wide screen gives 1080 / 10 * 9 = 972. The height is a third, so 2340 gives
		// 780. The final true makes the window focusable.
		popView = new PopupWindow(listView, width / 10 * 9, height / 3, true);

		// 设置PopView的焦点
		popView.setFocusable(true);
		// Together with the background set next, this lets a touch outside the window close it.
		popView.setOutsideTouchable(true);
		popView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.infowindow_bg9));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Codes 1008 and 1009 share one branch; 1010 and any other code only reach the superclass.
		switch (requestCode) {
			case 1008:
			// Phone-state permission is asked separately once the combined request is answered. It
			// reuses code 1009, so its own answer comes back into this branch and is not asked again.
			case 1009:
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
				}
				if (ActivityCompat.checkSelfPermission(this,
						Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
						&& !Arrays.asList(permissions).contains(Manifest.permission.READ_PHONE_STATE)) {
					// A failed request is printed and otherwise ignored.
					try {
						ActivityCompat.requestPermissions(LoginActivity.this,
								new String[] { Manifest.permission.READ_PHONE_STATE }, 1009);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}

	@Override
	public void onClick(View v) {
	}
}
