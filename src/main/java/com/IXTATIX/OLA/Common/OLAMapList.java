package com.IXTATIX.OLA.Common;

/**
 * 列名与值的映射 (OLASqlite的条件)
 */
public class OLAMapList
	{
	// 列名
	public String key;
	// 值
	public Object value;
	}
