/*
 * ListView offering only the constructor that layout inflation uses, so it is created from XML
 * layouts.
 */
package com.dalnozo.zxxt.Adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 布局文件中使用的列表
 */
public class MyListView extends ListView
{
	public MyListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
