/*
 * Shows the signed-in account's name, head picture and a web page, and runs the flow that changes
 * the head picture. Tapping the head opens a chooser whose result picks a large view, a camera
 * shot or a gallery pick. A shot or pick goes to a square crop, and the crop is saved as
 * <user_id>.jpg in the image folder. OlaWorkService is then started to upload it while a progress
 * dialog shows. When the service's broadcast arrives, the dialog closes, any message is toasted,
 * and msgid 1 reloads the head picture from the same file. The field uri carries the image
 * location between these activity results.
 */
package com.dalnozo.zxxt;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.IXTATIX.OLALib.OLADisk;
import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.Common.OlaSharePreference;
import com.dalnozo.zxxt.PopActivity.HeadPicChangeActivity;
import com.dalnozo.zxxt.PopActivity.PwdModifyPopActivity;
import com.dalnozo.zxxt.PopActivity.QRImagePopActivity;
import com.dalnozo.zxxt.Service.OlaWorkService;
import com.dalnozo.zxxt.WebView.OlaWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class UserInfoActivity extends OlaActivity implements View.OnClickListener
{
	private Button btn_modifypwd = null;
	private TextView tv_acctname = null;
	private TextView tv_account = null;
	private OlaApplication olaApp = null;
	private ImageView img_head = null;
	private TextView img_qrcode = null;
	private Button btn_head = null;
	private OlaWebView webView = null;
	/**
	 * Request codes that onActivityResult switches on; only 1, 3, 4 and 5 have cases there.
	 */
	private final int HEAD_TAKE_REQUEST_CODE = 1;
	private final int SHOW_BIGIMG_REQUEST_CODE = 2;
	private final int CHOOSE_CAMERA_REQUEST_CODE = 3;
	private final int CHOOSE_GALLERY_REQUEST_CODE = 4;
	private final int PHOTO_REQUEST_CODE = 5;
	private final int QRCODE_IMG_REQUEST_CODE = 6;
	private final int MODIFY_PWD_REQUEST_CODE = 7;
	/**
	 * Set when the camera is launched or a gallery pick returns, then read by crop and again by
	 * the PHOTO_REQUEST_CODE step.
	 */
	private Uri uri;
	private Context context = null;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context receiverContext, Intent intent)
		{
			if (CommonValue.UPLOAD_HEAD_IMG_REQUEST_BROADCASE.equals(intent.getAction()))
			{
				// The dialog is dismissed before any check, so it closes whatever the upload
				// outcome.
				showProDialog(false);
				String msg = "";
				// A missing msgid defaults to -6, so only an explicit 1 reloads the picture.
				int msgid = intent.getIntExtra("msgid", -6);
				if (intent.getStringExtra("msg") != null)
				{
					msg = intent.getStringExtra("msg");
				}
			
				Toast.makeText(receiverContext, msg,
							Toast.LENGTH_SHORT).show();
				
				if(msg.length()>0)
				{
					Toast.makeText(receiverContext, msg,
							Toast.LENGTH_SHORT).show();
				}
				// 1 means the head image was uploaded
				if (msgid == 1)
				{
					showHeadImg();
				}
			}
		}

	};
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		init();
		// context is set after init() and before showProDialog can run, since that method shows
		// the dialog with it.
		context = this;
		showHeadImg();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CommonValue.UPLOAD_HEAD_IMG_REQUEST_BROADCASE);
		registerReceiver(mBroadcastReceiver, filter);
		
		// Only a non-empty saved address is loaded, after olaApp.addToUrl adjusts it.
		String myURL = OlaSharePreference.getOlaSharePreference(context).getSPString("myURL");
		if(myURL.length()>0)
		{
			webView.loadUrl(olaApp.addToUrl(myURL));
		}
		
	}

	private void showHeadImg()
	{

		// Reads the same <user_id>.jpg that the crop step saves, so after an upload this shows the
		// new picture.
		Bitmap bm = OLAImageProc.ImageZoomBySize(CommonValue.IMG_FILE_PATH + olaApp.getUser_id() + ".jpg", 1);
		if (bm == null)
		{

			// Falls back to the bundled head icon when no saved picture could be loaded.
			bm = BitmapFactory.decodeResource(getResources(), R.drawable.head_icon);
		}
		if (bm != null)
		{
			// A radius of 50 rounds the head picture far more than the radius of 5 used for list
			// images.
			Bitmap bit = OLAImageProc.toRoundCorner(bm, 50);
			img_head.setImageBitmap(bit);
		}

	}

	/**
	 * Shows the upload progress dialog, or dismisses it if one is showing.
	 */
	private void showProDialog(boolean isShowable)
	{
		// A dismiss request with no dialog ever created does nothing.
		if (!isShowable && progressDialog == null)
		{
			return;
		}
		if (isShowable)
		{

			progressDialog = ProgressDialog.show(context, "", getResources().getString(R.string.uploading), false);
		}
		else
		{
			progressDialog.dismiss();
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg == null)
			{
				return;
			}
			switch (msg.what)
			{
			case 30005:
				// The error page is loaded only if the web view is not already on it.
				if (webView != null && !webView.getUrl().equals(CommonValue.ERROR_URL))
				{
					webView.loadUrl(CommonValue.ERROR_URL);
				}

				break;

			}
		}
	};

	private void init()
	{
		olaApp = (OlaApplication) getApplicationContext();
		btn_modifypwd = (Button) findViewById(R.id.btn_modifypwd);
		tv_acctname = (TextView) findViewById(R.id.user_name);
		img_head = (ImageView) findViewById(R.id.img_head);
		img_qrcode = (TextView) findViewById(R.id.img_qrcode);
		btn_head = (Button) findViewById(R.id.btn_head);
		tv_account = (TextView) findViewById(R.id.acct_name);
		btn_modifypwd.setOnClickListener(this);
		img_qrcode.setOnClickListener(this);
		img_head.setOnClickListener(this);
		btn_head.setOnClickListener(this);

		tv_acctname.setText(olaApp.getUname());
		tv_account.setText(getResources().getString(R.string.account_current) + olaApp.getAccount());
		webView = (OlaWebView) findViewById(R.id.myWebView);
		webView.setContext(this, handler);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
		case HEAD_TAKE_REQUEST_CODE:
		{

			if (RESULT_OK == resultCode)
			{
				// A missing "item" extra defaults to 1, the large-image view.
				int item = data.getIntExtra("item", 1);
				choose(item);
			}
			break;
		}

		case CHOOSE_CAMERA_REQUEST_CODE:
		{
			if (RESULT_OK == resultCode)
			{
				// The camera wrote to the uri chosen in choose, so that same uri is cropped.
				crop(uri);
			}
			break;
		}
		case CHOOSE_GALLERY_REQUEST_CODE:
		{
			if (RESULT_OK == resultCode)
			{
				// A gallery pick returns its own location, which replaces uri for the crop and
				// decode steps.
				uri = data.getData();
				crop(uri);
			}
			break;
		}
		case PHOTO_REQUEST_CODE:
		{
			if (resultCode == RESULT_OK && data != null)
			{
				Bitmap bitmap = null;
				try
				{
					// The cropped image is read back from uri, where the crop was told to write
					// it; on failure bitmap stays null and nothing is saved.
					bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
				}
				catch (FileNotFoundException e)
				{
					e.printStackTrace();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				if (bitmap != null)
				{
					String fileName = olaApp.getUser_id() + ".jpg";
					// The upload service and progress dialog start only if the file was saved
					// under the user's id.
					boolean succeed = OLAImageProc.SaveImage(bitmap, CommonValue.IMG_FILE_PATH, fileName);
					if (succeed)
					{
						Intent serviceintent = new Intent(this, OlaWorkService.class);
						serviceintent.putExtra("flag", CommonValue.UPLOAD_HEAD_IMG_FLAG);
						startService(serviceintent);
						showProDialog(true);
					}
				}
			}
			break;
		}

		}
	}

	private void choose(int item)
	{
		switch (item)
		{
		case 1:
		{
			Intent intent = new Intent(context, ImageShowActivity.class);
			startActivityForResult(intent, SHOW_BIGIMG_REQUEST_CODE);
			break;
		}
		case 2:
		{
			if (OLADisk.hasSdcard())
			{
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera is told to write into a fixed-name file in external storage, so the
				// result comes back through uri, not through data.
				uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						CommonValue.CAMERA_IMG_NAME));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, CHOOSE_CAMERA_REQUEST_CODE);
			}
			else
			{
				// Without an SD card the camera is not launched and only a toast is shown.
				Toast.makeText(context, getResources().getString(R.string.sdcard_nouserd), Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 3:
		{
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, CHOOSE_GALLERY_REQUEST_CODE);
			break;
		}
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
		case R.id.btn_modifypwd:
		{
			intent = new Intent(this,PwdModifyPopActivity.class);
			intent.putExtra("msg", this.getResources().getString(R.string.exchange_sure));
			startActivityForResult(intent, MODIFY_PWD_REQUEST_CODE);
			break;
		}
		case R.id.img_qrcode:
		{
			intent = new Intent(this,QRImagePopActivity.class);
			startActivityForResult(intent, QRCODE_IMG_REQUEST_CODE);
			break;
		}
		case R.id.img_head:
		case R.id.btn_head:
		{
			intent = new Intent(this,HeadPicChangeActivity.class);
			startActivityForResult(intent, HEAD_TAKE_REQUEST_CODE);
			break;
		}
		default:
			break;
		}
	}

	private void crop(Uri uri)
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The source is the field uri, and the output below is the parameter; at both call sites
		// they are the same location, so the crop writes back over its input.
		intent.setDataAndType(this.uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// The crop is asked for a 1:1 aspect at 80 by 80 pixels in JPEG.
		intent.putExtra("outputX", 80);
		intent.putExtra("outputY", 80);
		intent.putExtra("scale", true);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("noFaceDetection", true); // no face detection
		intent.putExtra("retun-data", false);
		startActivityForResult(intent, PHOTO_REQUEST_CODE);
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(mBroadcastReceiver);
		}
		catch (IllegalArgumentException e)
		{
			// the exception is never re-thrown
			if (e.getMessage().contains("Receiver not registered")
					&& !e.getMessage().contains("Receiver not registered"))
			{
				throw e;
			}
		}
		super.onDestroy();
	}

}
