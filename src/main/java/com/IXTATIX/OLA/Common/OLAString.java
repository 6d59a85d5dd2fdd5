/*
 * String helpers: empty checks, detection of Unicode punctuation or symbol characters, and lenient
 * number parsing.
 */
package com.IXTATIX.OLA.Common;

import java.util.regex.Pattern;

/**
 * 字符串工具类
 */
public class OLAString
	{
	// 标点或符号 半角全角均可
	private static final Pattern SPECIAL = Pattern.compile("[\\p{P}\\p{S}]");

	// null或""
	public static boolean isEmpty(String s)
		{
		return s == null || s.length() == 0;
		}

	// 是否含有标点或符号
	public static boolean isSpecialCharater(String s)
		{
		return s != null && SPECIAL.matcher(s).find();
		}

	// 不是数字时返回0
	public static double parseStrToDouble(String s)
		{
		try
			{
			// Null input throws inside the try and so also yields 0; surrounding spaces are
			// trimmed first.
			return Double.parseDouble(s.trim());
			}
		catch (Exception e)
			{
			return 0;
			}
		}
	}
