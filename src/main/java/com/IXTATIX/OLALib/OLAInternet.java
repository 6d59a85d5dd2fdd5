/*
 * Runs each HTTP GET or form-encoded POST on its own background thread and posts the outcome to
 * the main thread through a Handler on the main looper. post and both get variants funnel into
 * request, which writes a body only when one is given and reads the reply as UTF-8 text. A
 * non-null callback receives exactly one of onSuccess with that text or onFailure with the
 * exception.
 */
package com.IXTATIX.OLALib;

import android.os.Handler;
import android.os.Looper;

import com.IXTATIX.OLALib.http.OLAHttpCallBack;
import com.IXTATIX.OLALib.http.OLAHttpParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Http请求 在后台线程执行 结果在主线程回调
 */
public class OLAInternet
	{
	private static final int TIMEOUT = 20000;
	private Handler handler = new Handler(Looper.getMainLooper());

	// POST 表单编码的参数
	public void post(String url, OLAHttpParams params,
			OLAHttpCallBack<? extends Object> t)
		{
		// Null params still send an empty body, since only a null body skips the write step.
		request(url, "POST", params == null ? "" : params.getParamString(), t);
		}

	// GET 参数附加在url后
	public void get(String url, OLAHttpParams params,
			OLAHttpCallBack<? extends Object> t)
		{
		String query = params == null ? "" : params.getParamString();
		if (query.length() > 0)
			url = url + (url.contains("?") ? "&" : "?") + query;
		request(url, "GET", null, t);
		}

	public void get(String url, OLAHttpCallBack<? extends Object> t)
		{
		get(url, null, t);
		}

	@SuppressWarnings("unchecked")
	private void request(final String url, final String method,
			final String body, OLAHttpCallBack<? extends Object> t)
		{
		final OLAHttpCallBack<Object> callBack = (OLAHttpCallBack<Object>) t;
		new Thread(new Runnable()
			{
			@Override
			public void run()
				{
				// Stays 0 until a status is read, so errorNo is 0 for connection or write failures
				// and is the HTTP status otherwise.
				int code = 0;
				try
					{
					HttpURLConnection conn = (HttpURLConnection) new URL(url)
							.openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method);
					if (body != null)
						{
						byte[] data = body.getBytes("UTF-8");
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type",
								"application/x-www-form-urlencoded; charset=UTF-8");
						// Fixed-length mode sends Content-Length and streams the body without
						// buffering it.
						conn.setFixedLengthStreamingMode(data.length);
						OutputStream out = conn.getOutputStream();
						out.write(data);
						out.close();
						}
					code = conn.getResponseCode();
					if (code < 200 || code >= 300)
						throw new IOException("HTTP " + code);
					final String result = read(conn.getInputStream());
					conn.disconnect();
					handler.post(new Runnable()
						{
						@Override
						public void run()
							{
							if (callBack != null)
								callBack.onSuccess(result);
							}
						});
					}
				catch (final Exception e)
					{
					final int errorNo = code;
					handler.post(new Runnable()
						{
						@Override
						public void run()
							{
							if (callBack != null)
								callBack.onFailure(e, errorNo, e.getMessage());
							}
						});
					}
				}
			}).start();
		}

	private static String read(InputStream in) throws IOException
		{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1)
			bos.write(buf, 0, len);
		in.close();
		// Decoding only after all bytes are collected keeps multi-byte characters from being split
		// across 4096-byte reads.
		return bos.toString("UTF-8");
		}
	}
