/*
 * Wraps the platform Base64 encoder and returns the encoded text as a char array.
 */
package com.IXTATIX.OLA.Common;

import android.util.Base64;

/**
 * Base64编码
 */
public class Base64Coder
	{
	// 编码为每行76个字符的Base64文本
	public static char[] encodeLines(byte[] in)
		{
		return Base64.encodeToString(in, Base64.DEFAULT).toCharArray();
		}
	}
