/*
 * Uploads the current user's queued photo records one at a time. Each intent either loads the
 * records from TblImgControl or moves the shared index on the application object. CheckForUpload
 * then deletes records that have no readable image, no latitude or a nonzero date difference. It
 * watermarks and compresses the next usable record into a Base64 string and starts
 * HttpMultipartPost. That task posts the record as a multipart form, turns the HTTP status or the
 * server JSON into a msgid/msg pair and broadcasts progress; on success FinishThread removes the
 * record and its files. Index, flags, list and skip counters live on OlaApplication, and this
 * class never advances past a finished upload itself; a later intent with flag 1 or -6 does.
 */
package com.dalnozo.zxxt.Service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.IXTATIX.OLA.Common.Base64Coder;
import com.IXTATIX.OLA.Common.OLADate;
import com.IXTATIX.OLA.Common.OLAFile;
import com.IXTATIX.OLALib.OLAImageProc;
import com.IXTATIX.OLALib.OLASoundManager;
import com.dalnozo.zxxt.Common.BitmapMark;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Common.GetSIMInfo;
import com.dalnozo.zxxt.Common.OlaApplication;
import com.dalnozo.zxxt.DataBase.TblImgControl;
import com.dalnozo.zxxt.DataBase.TblNetCounter;
import com.dalnozo.zxxt.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it handles intents one at a time on a worker thread, while the upload itself
 * runs in an AsyncTask that can still be running after onHandleIntent returns.
 */
public class OLAUploadImg extends IntentService {

	private String imsi = "";
	private String networkoperatorname = "";
	private String networkoperator = "";
	private String smallImgStr;// 需要删除的缩略图
	private String bigImgStr;// 需要删除的原图
	private HttpMultipartPost httpMultipartPost = null;
	/**
	 * Each map is one queued record with keys such as imgStr, showImg, orderno, lat, lon and
	 * uploadtime; the same list is stored in getOlaApp().list.
	 */
	private ArrayList<HashMap<String, Object>> list = null;
	private TblImgControl tblImgControl = null;
	private OlaApplication olaApp = null;
	private TblNetCounter tblNetCounter = null;//流量数据
	/**
	 * Base64 text of the record being uploaded; HttpMultipartPost sends it as photodata and
	 * FinishThread logs its length.
	 */
	private String bitmapStr = "";
	private FinishThread thread = null;
	private ArrayList<String> markArray;
	private Context context;
	private GetSIMInfo getSIMInfo = null;

	public OLAUploadImg() {		
		super("OLAUploadImg");

	}

	private OlaApplication getOlaApp() {
		if (olaApp == null) {
			olaApp = (OlaApplication) getApplicationContext();
		}
		return olaApp;
	}
	
	@Override
	public void onCreate() {
		// SIM and operator values are read once per service instance and sent with every upload.
		context = OLAUploadImg.this;
		// 获取设备信息类
		getSIMInfo = new GetSIMInfo(OLAUploadImg.this);
		// 获取设备IMSI号
		imsi = GetSIMInfo.getIMSI();
		networkoperator = getSIMInfo.getNetWorkOperator();
		networkoperatorname = getSIMInfo.getNetworkOperatorName();
		
		super.onCreate();
	}
	
	/**
	 * 在 IntentService 的工作线程里解码、加水印、压缩并开始上传
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		// Missing extras read as -1, so an intent without flag takes the default branch, and one
		// without confirm does nothing in case 2 and only cancels in case -6.
		int msgid = intent.getIntExtra("flag", -1);
		int confirm = intent.getIntExtra("confirm", -1);
		
		markArray = new ArrayList<String>();
		switch (msgid) {
		default:
			if (intent != null) {
				String uid = "";
				// Index and counters are reset only when no run is in progress, so a reload during
				// a run keeps its position and skip lists; the counters restart as "--".
				if (!getOlaApp().isUploading) {
					getOlaApp().currentListItem = 0;
					//失败、过期、无位置图片标记
					getOlaApp().FailCount = "--";
					getOlaApp().TimeOutCount = "--";
					getOlaApp().NoLocCount = "--";
				}
				tblImgControl = new TblImgControl(context);
				uid = getOlaApp().getUser_id();
				// Reloads from the database on every such intent and replaces the application's
				// list.
				list = tblImgControl.findByUid(uid);
				getOlaApp().list = list;
				if(list!=null && list.size()>0)
				{
					CheckForUpload();
				}
			}
			getOlaApp().isUpdate = true;

			break;

		case 2:

			if (confirm == 1) {
				if (intent != null) {
					String uid = "";
					if (!getOlaApp().isUploading) {
						getOlaApp().currentListItem = 0;
						//失败、过期、无位置图片标记
						getOlaApp().FailCount = "--";
						getOlaApp().TimeOutCount = "--";
						getOlaApp().NoLocCount = "--";
					}
					tblImgControl = new TblImgControl(context);
					uid = getOlaApp().getUser_id();
					list = tblImgControl.findByUid(uid);
					getOlaApp().list = list;
					if(list!=null && list.size()>0)
					{
						CheckForUpload();
					}
				}
				getOlaApp().isUpdate = true;
			} else if (confirm == 0) {
				// Confirm 0 ends the run: the index goes back to 0 and listeners get the finish
				// broadcast.
				getOlaApp().currentListItem = 0;
				getOlaApp().isUploading = false;
				Intent uploadimg = new Intent();
				uploadimg.setAction(CommonValue.UPLOAD_IMG_FINISH);
				sendBroadcast(uploadimg);
			}

			break;
		case 1:

			// Stops the running task, then moves to the next record; CheckForUpload starts it only
			// if isCurrentFinish is true.
			if (httpMultipartPost != null) {
				httpMultipartPost.onCancelled();
				httpMultipartPost = null;
			}

			getOlaApp().currentListItem++;
			CheckForUpload();

			break;
		case -6:

			if (httpMultipartPost != null) {
				httpMultipartPost.onCancelled();
				httpMultipartPost = null;
			}

			if (confirm == 1) {
				getOlaApp().currentListItem++;
				CheckForUpload();
			} else if (confirm == 0) {
				getOlaApp().currentListItem = 0;
				getOlaApp().isUploading = false;
				Intent uploadimg = new Intent();
				uploadimg.setAction(CommonValue.UPLOAD_IMG_FINISH);
				sendBroadcast(uploadimg);
			}

			break;

		}
	}

	private void CheckForUpload() {

		// A new service instance starts with list null, so the list kept on the application object
		// is used.
		if (list == null || list.size() <= 0) {
			list = getOlaApp().list;
		}

		if(list!=null && list.size()>0)
		{
			int i = getOlaApp().currentListItem;

			// isCurrentFinish is false while a task is in flight, which keeps a second upload from
			// starting.
			if (getOlaApp().isCurrentFinish && i < list.size()) {

				String showbitmap = "";
				Bitmap srcBitmap = null;

				bigImgStr = CommonValue.IMG_FILE_PATH
						+ (String) list.get(i).get("imgStr");
				srcBitmap = OLAImageProc.DecodeFile(bigImgStr);

				String uploadtime = (String) list.get(i).get("uploadtime");
				String orderno = (String) list.get(i).get("orderno");
				String lat = (String) list.get(i).get("lat");
				long chaTime = 0;

				// Any nonzero result counts as expired.
				chaTime = OLADate.DateDiffer(uploadtime, null,
						0L,
						1);

				// Skips records until one decodes, has a latitude and is not expired. Example:
				// with records A1, B2, C3 and A1 lacking lat, NoLocCount goes from "--" to
				// "--A1,", A1's row is deleted, and B2 is tried next.
				while (srcBitmap == null || "".equals(lat)
						|| (CommonValue.error_lat + "").equals(lat)
						|| chaTime != 0) {
					// 如果获取图片失败或没有位置信息或已经过期，取下一个jpg
					i++;
					if(srcBitmap == null)
					{
						getOlaApp().FailCount = getOlaApp().FailCount + orderno + ",";
					}
					if(chaTime!=0)
					{
						getOlaApp().TimeOutCount = getOlaApp().TimeOutCount + orderno + ",";
					}
					if("".equals(lat) || (CommonValue.error_lat + "").equals(lat))
					{
						getOlaApp().NoLocCount =  getOlaApp().NoLocCount + orderno + ",";
					}
					tblImgControl =  new TblImgControl(context);
					// Only the database row is removed; the in-memory list and the image files
					// stay, so indexes into list keep pointing at the same records.
					tblImgControl.deletByOrderno(orderno);
					
					// When the last record is also unusable, the run ends with a toast and a
					// finish broadcast, and nothing is uploaded.
					if (i == list.size()) {
						
						Toast.makeText(getApplicationContext(), "完成上传，其中" + getOlaApp().FailCount
								+"找不到图片;"+getOlaApp().TimeOutCount +"已过期;"+getOlaApp().NoLocCount + "无位置，均已自动清理！",Toast.LENGTH_SHORT).show();
						
						getOlaApp().isUploading = false;
						getOlaApp().isCurrentFinish = true;
						Intent errorImage = new Intent();
						errorImage.putExtra("msg", "完成上传，其中" + getOlaApp().FailCount
								+"找不到图片;"+getOlaApp().TimeOutCount +"已过期;"+getOlaApp().NoLocCount + "无位置，均已自动清理！");
						errorImage.setAction(CommonValue.UPLOAD_IMG_FINISH);
						sendBroadcast(errorImage);
						return;
					}
					
					bigImgStr = CommonValue.IMG_FILE_PATH
							+ (String) list.get(i).get("imgStr");
					srcBitmap = OLAImageProc.DecodeFile(bigImgStr);
					lat = (String) list.get(i).get("lat");
					uploadtime = (String) list.get(i).get("uploadtime");					
					orderno = (String) list.get(i).get("orderno");
										
					chaTime = OLADate.DateDiffer(uploadtime, null,
							0L,
							1);
				}

				// 上传图片
				showbitmap = CommonValue.IMG_FILE_PATH
						+ (String) list.get(i).get("showImg");
				smallImgStr = showbitmap;

				// The watermark gets six values in this order: orderno, addr, lat, lon,
				// uploadtime, lasttime.
				BitmapMark bitmapMark = new BitmapMark(context);
				markArray.clear();
				markArray.add((String) list.get(i).get("orderno"));
				markArray.add((String) list.get(i).get("addr"));
				markArray.add((String) list.get(i).get("lat"));
				markArray.add((String) list.get(i).get("lon"));
				markArray.add((String) list.get(i).get("uploadtime"));
				markArray.add((String) list.get(i).get("lasttime"));
				Bitmap markedBitmap = bitmapMark.markForArray(srcBitmap,
						markArray);

				bitmapStr = new String(
						Base64Coder.encodeLines(compressImage(markedBitmap)));

				// The marked copy is no longer needed once encoded.
				if(!markedBitmap.isRecycled()){
					markedBitmap.recycle();
				}
				
				// Stores the index actually chosen, so the task and later flag-1 intents continue
				// after the skipped records.
				getOlaApp().currentListItem = i;
				startToUpload();
			}
			
			// Reached only when the index already equaled the list size on entry, e.g. a flag-1
			// intent after the last of 3 records makes it 3; this ends the run with a broadcast
			// and a bell.
			if (i == list.size()) {
				getOlaApp().isUploading = false;
				Intent uploadimg = new Intent();
				uploadimg.putExtra("msg", "完成上传，其中" + getOlaApp().FailCount
						+"找不到图片;"+getOlaApp().TimeOutCount +"已过期;"+getOlaApp().NoLocCount + "无位置，均已自动清理！");
				uploadimg.setAction(CommonValue.UPLOAD_IMG_FINISH);
				sendBroadcast(uploadimg);
				// 提示音
				OLASoundManager.getSoundManager(context).playSoundPool(
						1,R.raw.bell);
			}
			
		}
	}

	private void startToUpload() {

		// isCurrentFinish stays false until onPostExecute sets it back.
		getOlaApp().isUploading = true;
		getOlaApp().isCurrentFinish = false;
		httpMultipartPost = new HttpMultipartPost(list.get(getOlaApp().currentListItem));
		httpMultipartPost.execute();

	}

	private class HttpMultipartPost extends
			AsyncTask<String, Integer, String> {

		HashMap<String, Object> map;
		String orderno;
		/**
		 * Content length of the form, set before the request is executed so the progress listener
		 * can compute percentages.
		 */
		long totalSize = 0;

		public HttpMultipartPost(HashMap<String, Object> map) {
			this.map = map;
			orderno = (String) map.get("orderno");
			totalSize = 0;
		}

		@Override
		protected String doInBackground(String... params) {
			HttpResponse response = null;

			BasicHttpParams httpParams = new BasicHttpParams();
			// Timeouts in milliseconds: 20 s to connect, 30 s per read.
			HttpConnectionParams.setConnectionTimeout(httpParams,
					20000);
			HttpConnectionParams.setSoTimeout(httpParams,
					30000);
			HttpClient httpClient = new DefaultHttpClient(httpParams);
			BasicHttpContext httpContext = new BasicHttpContext();

			// 上传地址
			HttpPost httpPost = new HttpPost(CommonValue.GET_UPLOAD_IMG_URL);
			httpPost.addHeader("Connection", "keep-alive");

			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {

						@Override
						public void transferred(long num) {

							// Example: 51200 of 204800 bytes sent gives 25.
							publishProgress((int) ((num / (float) totalSize) * 100));

						}

					});

			try {
				String sOrderno = (String) map.get("orderno");
				String sAccount = getOlaApp().getAccount();
				int acctid = getOlaApp().getAcctId();

				multipartContent.addPart("cont_account",
						getBody(sAccount));
				multipartContent.addPart("orderno",
						getBody(sOrderno));
				multipartContent.addPart("userid",
						getBody(getOlaApp().getUser_id()));
				multipartContent.addPart("acctid",
						getBody(acctid + ""));
				multipartContent.addPart("UUID",
						getBody(getOlaApp().getUUID()));
				multipartContent.addPart(
						"uploadtime",
						getBody((String) map.get("uploadtime")));
				multipartContent.addPart("lat",
						getBody((String) map.get("lat")));
				multipartContent.addPart("lon",
						getBody((String) map.get("lon")));
				multipartContent.addPart("addr",
						getBody((String) map.get("addr")));
				
				multipartContent.addPart(
						"province", 
						getBody((String) map.get("province")));
				multipartContent.addPart(
						"city", 
						getBody((String) map.get("city")));
				multipartContent.addPart(
						"district", 
						getBody((String) map.get("district")));
				multipartContent.addPart(
						"street", 
						getBody((String) map.get("street")));
				
				// The integer fields go as text, and the numtype value is sent under the part name
				// notype.
				multipartContent.addPart("stype",
						getBody((Integer) map.get("stype") + ""));
				multipartContent.addPart("notype",
						getBody((Integer) map.get("numtype") + ""));
				multipartContent.addPart(
						"extra_data",
						getBody((String) map.get("extra_data")));
				multipartContent.addPart(
						"photodata",
						getBody(bitmapStr != null ? bitmapStr : ""));
				multipartContent
						.addPart(
								"FromAppID",
								getBody(getOlaApp()
										.getPackageName()
										+ CommonValue.VER_FLAG));
				multipartContent.addPart("imsi", getBody(imsi));
				multipartContent.addPart("networkoperatorname", getBody(networkoperatorname));
				multipartContent.addPart("networkoperator", getBody(networkoperator));
				
			} catch (UnsupportedEncodingException e) {
				// On this error the parts already added are still posted.
				Log.i("OLAUploadImg", e.getMessage());
			}

			httpPost.setEntity(multipartContent);
			
			// Read after every part is added, because the length covers all of them.
			totalSize = multipartContent.getContentLength();

			// Network failures leave response null, which getResponseMsg reports as unknown_error.
			try {
				response = httpClient.execute(httpPost, httpContext);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				return getResponseMsg(response);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The connection manager is shut down on every path, including exceptions.
				httpClient.getConnectionManager().shutdown();
			}

			// Reached only when reading the body fails; onPostExecute treats the empty string as a
			// failure.
			return "";

		}

		/**
		 * Folds the status into a class code: 102 becomes 1, 2xx becomes 2, 3xx becomes 3, 4xx
		 * other than 404 and 408 becomes 4, and 500–600 becomes 5. Only class 2 returns the server
		 * body; the others build a local JSON with msgid -6. Example: 503 becomes 5 and yields
		 * server_error. Codes outside these cases, such as 101, leave msg empty.
		 */
		private String getResponseMsg(HttpResponse response)
				throws ParseException, IOException {
			String msg = "";

			if (response == null) {
				return JoinMsg(-6,
						getResources().getString(R.string.unknown_error));
			}
			int msgnum = response.getStatusLine().getStatusCode();
			if (msgnum == 102) {
				msgnum = 1;
			}
			if (msgnum >= 200
					&& msgnum < 300) {
				msgnum = 2;
			}
			if (msgnum >= 300
					&& msgnum < 400) {
				msgnum = 3;
			}
			if (msgnum >= 400
					&& msgnum < 500) {
				if (msgnum != 408
						&& msgnum != 404) {
					msgnum = 4;
				}
			}
			if (msgnum >= 500
					&& msgnum <= 600) {
				msgnum = 5;
			}

			switch (msgnum) {
			case 1:
			case 404:
				msg = JoinMsg(-6,
						getResources().getString(R.string.link_error));
				break;
			case 2:
				msg = EntityUtils.toString(response.getEntity());

				break;
			case 3:
				msg = JoinMsg(-6,
						getResources().getString(R.string.redirect_error));
				break;
			case 4:
				msg = JoinMsg(-6,
						getResources().getString(R.string.request_error));
				break;
			case 5:
				msg = JoinMsg(-6,
						getResources().getString(R.string.server_error));
				break;
			case 408:
				msg = JoinMsg(-6,
						getResources().getString(R.string.link_timeout_error));
				break;
			}
			return msg;
		}

		/**
		 * Builds the same shape as a server reply so onPostExecute parses both alike; msg is
		 * inserted as given.
		 */
		private String JoinMsg(int code, String msg) {
			return "{\"msgid\":" + code + ", \"msg\":\"" + msg + "\"}";
		}

		/**
		 * The progress extra is 0–100 during transfer, 101 on success and -6 on failure; msgid is
		 * 0 while transferring.
		 */
		private void sendProgress(int percent, int msgid, String msg) {

			Intent uploadProgress = new Intent();
			uploadProgress.setAction(CommonValue.UPLOAD_IMG_PROGRESS);
			uploadProgress.putExtra("progress", percent);
			uploadProgress.putExtra("msgid", msgid);
			uploadProgress.putExtra("msg", msg);
			uploadProgress.putExtra("orderno", orderno);
			OLAUploadImg.this.sendBroadcast(uploadProgress);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			sendProgress(values[0], 0, "");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			int flag;
			String sMsg = "";

			if (result != null && !TextUtils.isEmpty(result)) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(result);
					flag = jsonObj.getInt("msgid");

					try {
						sMsg = jsonObj.getString("msg");
					} catch (JSONException e) {
						sMsg = "";
						e.printStackTrace();
					}
				} catch (JSONException e) {
					// When the result is not JSON, jsonObj stays null, but flag -6 keeps the
					// success branch from reading it.
					flag = -6;
					e.printStackTrace();
				}

				if (flag == 1) {

					String orderno = "";

					try {
						orderno = jsonObj.getString("Orderno");
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (orderno != null && orderno.length() > 0) {
						// 提示下一步操作
						sMsg += list.size() != getOlaApp().currentListItem + 1 ? getResources()
								.getString(R.string.click_to_continue)
								: getResources()
										.getString(R.string.click_to_home);
						sendProgress(101, flag, sMsg);

						// 上传成功，删除已上传的图片及其记录
						thread = new FinishThread(orderno);
						thread.start();

					} else {
						flag = -6;
					}

				}

			} else {
				flag = -6;
			}

			// Set on success and on failure, so the next CheckForUpload can start a record.
			getOlaApp().isCurrentFinish = true;

			if (flag != 1) {
				if (TextUtils.isEmpty(sMsg))
					sMsg = getResources().getString(R.string.fail_check);

				// The goto_upload_left hint is added only when records remain after the current
				// one.
				if (list.size() != 1 && list.size() != getOlaApp().currentListItem + 1) {
					sMsg += getResources().getString(R.string.goto_upload_left);
				}
				sendProgress(-6, -6, sMsg);

			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			if (!isCancelled()) {
				cancel(true);
			}
			
		}
	}

	private ContentBody getBody(String message)
			throws UnsupportedEncodingException {
		// Null fields are sent as empty UTF-8 text.
		String res = message == null ? "" : message;
		return new StringBody(res, Charset.forName("UTF-8"));
	}

	/**
	 * 压缩上传图片
	 * */
	public byte[] compressImage(Bitmap image) {

		// Compresses at quality 100 first, then retries at 60, 50 … 0 while the size in whole KB
		// exceeds 100. Integer division lets up to 103423 bytes pass. Example: 400 KB at 100, 150
		// KB at 60 and 95 KB at 50 returns the quality-50 bytes. After quality 0 the loop ends
		// even if the result is still larger.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 60;
		while (baos.toByteArray().length / 1024 > 100 && options >= 0) {
			// 循环判断如果压缩后图片是否大于100kb,大于继续压缩，最低压到质量 0
			baos.reset();// 重置baos即清空baos

			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 每次都减少10

		}

		return baos.toByteArray();
	}
	
	private class FinishThread extends Thread{

		/**
		 * The field initializers run when the thread is constructed, so they hold the paths and
		 * size of the record that just succeeded.
		 */
		String orderno = "";
		// 建线程时记下这一张的文件和大小，主线程随后可能已换成下一张
		String smallImg = smallImgStr;
		String bigImg = bigImgStr;
		/**
		 * Character count of the Base64 text, recorded as upload traffic.
		 */
		long imgData = bitmapStr.length();
		
		public FinishThread(String orderno){
			this.orderno = orderno;
		}
		
		@Override
		public void run() {
			// Removes the row, the thumbnail and the original, then adds the size to
			// TblNetCounter.
			tblImgControl = new TblImgControl(context);
			tblImgControl.deletByOrderno(orderno);
			OLAFile olafile = new OLAFile();
			olafile.deleteFileByPath(smallImg);
			olafile.deleteFileByPath(bigImg);
			tblNetCounter = new TblNetCounter(context);
			tblNetCounter.insertImgData(imgData);
			super.run();
		}
		
	}

}
