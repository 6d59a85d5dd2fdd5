/*
 * Adapts a list of row maps to checkbox rows and reuses recycled views. The list is held by
 * reference, not copied, so edits to it show once the adapter is refreshed.
 */
package com.dalnozo.zxxt.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnozo.zxxt.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 单选列表，行数据 "value" 为显示文字，"isCheck" 为1时打勾
 */
public class MyCheckBoxListAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list = null;

	public MyCheckBoxListAdapter(Context mContext, ArrayList<HashMap<String, Object>> list)
	{
		super();
		this.list = list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return list.size();
	}

	public Object getItem(int position)
	{
		return list.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_checkbox_list, null);
		}
		HashMap<String, Object> item = list.get(position);
		TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
		CheckBox cb_check = (CheckBox) convertView.findViewById(R.id.cb_check);
		// Text and check state are both set on every call, so a recycled view never shows another
		// row's values; value must be a String.
		tv_value.setText((String) item.get("value"));
		// Only an Integer 1 checks the box; a Long 1, the text 1 or a missing key leave it
		// unchecked.
		cb_check.setChecked(Integer.valueOf(1).equals(item.get("isCheck")));
		return convertView;
	}
}
