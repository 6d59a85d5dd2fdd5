/*
 * Binds a list of saved-account maps to rows that show user name, company and account, each with a
 * delete button. getView fills empty text for any missing key. A delete tap reports the row
 * position and the button id through ListItemClickHelp, and the caller decides what to remove.
 * removeItem and refresh change or replace the shared list and redraw.
 */
package com.dalnozo.zxxt.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalnozo.zxxt.Interface.ListItemClickHelp;
import com.dalnozo.zxxt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserInfoListAdapter extends BaseAdapter
{

	private LayoutInflater mInflater;
	private ArrayList<HashMap<String, Object>> list = null;
	private ViewHolder holder = null;
	private ListItemClickHelp callback;

	public UserInfoListAdapter(Context mContext, ArrayList<HashMap<String, Object>> list, ListItemClickHelp callback)
	{
		super();
		this.list = list;
		this.callback = callback;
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

	/**
	 * Removes the row from the list the caller passed in, not from a copy, then redraws.
	 */
	public void removeItem(int position)
	{
		this.list.remove(position);
		this.notifyDataSetChanged();
	}

	public void refresh(ArrayList<HashMap<String, Object>> list)
	{
		this.list = list;
		this.notifyDataSetChanged();
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent)
	{

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_login_userinfo, null);
			holder.tv_uname = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.tv_acctformname = (TextView) convertView.findViewById(R.id.tv_acctformname);
			holder.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
			holder.btn_delete = (ImageButton) convertView.findViewById(R.id.btn_delete);
			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Each of "username", "account" and "company" falls back to an empty string when absent,
		// so setText never gets null.
		HashMap<String, Object> item = list.get(position);
		if (item != null)
		{
			String uname = "";
			if (item.get("username") != null)
			{
				uname = (String) item.get("username");
			}
			String account = "";
			String company = "";
			if (item.get("account") != null)
			{
				account = (String) item.get("account");
			}
			if (item.get("company") != null)
			{
				company = (String) item.get("company");
			}
			// The user name is shown in parentheses; for example "abc" becomes "(abc)", and a
			// missing name shows "()".
			holder.tv_uname.setText("(" + uname + ")");
			holder.tv_acctformname.setText(company);
			holder.tv_account.setText(account);
		}
		// Set on every bind so a recycled row reports its current position, not the one it was
		// inflated for.
		holder.btn_delete.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callback.click(position, holder.btn_delete.getId());
			}
		});

		return convertView;
	}

	private class ViewHolder
	{
		TextView tv_uname;
		TextView tv_account;
		TextView tv_acctformname;
		ImageButton btn_delete;
	}

}
