/*
 * Turns a string map into application/x-www-form-urlencoded text for request bodies or query
 * strings.
 */
package com.IXTATIX.OLALib.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Http请求参数
 */
public class OLAHttpParams
	{
	private HashMap<String, String> params;

	public OLAHttpParams(HashMap<String, String> params)
		{
		this.params = params;
		}

	// UTF-8表单编码 a=1&b=2
	public String getParamString()
		{
		StringBuilder sb = new StringBuilder();
		try
			{
			// HashMap order is unspecified, so the order of pairs in the output may differ from
			// insertion order.
			for (Map.Entry<String, String> entry : params.entrySet())
				{
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
				// A null value still yields the key with an equals sign, so a null value under key
				// a gives a=; spaces encode as +.
				if (entry.getValue() != null)
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
			}
		catch (UnsupportedEncodingException e)
			{
			throw new RuntimeException(e);
			}
		return sb.toString();
		}
	}
