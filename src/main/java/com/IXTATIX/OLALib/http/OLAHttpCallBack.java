package com.IXTATIX.OLALib.http;

/**
 * Http请求回调 在主线程调用
 */
public class OLAHttpCallBack<T>
	{
	// 请求成功 t为返回的内容
	public void onSuccess(T t)
		{
		}

	// 请求失败 errorNo为http状态码 未收到响应时为0
	public void onFailure(Throwable t, int errorNo, String strMsg)
		{
		}
	}
