/*
 * Binds a list of maps to rows. Each row has a picture button, an order number, upload progress
 * and status, a delete button and a change-state button. getView reads each row's map for its
 * picture file name, order number and an optional integer "progress", and chooses from "progress"
 * which of the progress bar, percent text, status and delete button are shown. Taps on the
 * picture, delete and change-state buttons go to the ListItemClickHelp callback with the row
 * position and the tapped view's id, so one handler serves all three. The list is held by
 * reference: removeItem changes the caller's list, while refresh swaps in a new one.
 */
package com.dalnozo.zxxt.Adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.IXTATIX.OLALib.OLAImageProc;
import com.dalnozo.zxxt.Common.CommonValue;
import com.dalnozo.zxxt.Interface.ListItemClickHelp;
import com.dalnozo.zxxt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ImgListAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * Held by reference, so removing an item also removes it from the caller's list.
	 */
	private ArrayList<HashMap<String, Object>> list = null;
	private LayoutInflater mInflater;
	private ListItemClickHelp callback;
	/**
	 * The holder of the row most recently bound by getView; each row's own holder is kept in its
	 * view's tag.
	 */
	private ViewHolder holder = null;

	public ImgListAdapter(Context mContext, ArrayList<HashMap<String, Object>> list, ListItemClickHelp callback)
	{
		super();
		this.mContext = mContext;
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
	 * Removes the row at the position, shifting later rows up one, then redraws so positions
	 * passed to the callback match the list again.
	 */
	public void removeItem(int position)
	{
		this.list.remove(position);
		this.notifyDataSetChanged();
	}

	/**
	 * Replaces the backing list instead of copying it, then redraws every row.
	 */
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
		Bitmap bm = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_imglisg, null);
			holder.img = (Button) convertView.findViewById(R.id.imgshow);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
			holder.tv_pro = (TextView) convertView.findViewById(R.id.tv_pro);
			holder.tv_type = (TextView) convertView.findViewById(R.id.type_show);
			holder.tv_num = (TextView) convertView.findViewById(R.id.num_show);
			holder.tv_state = (TextView) convertView.findViewById(R.id.state_show);
			holder.btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
			holder.btn_changestate = (Button) convertView.findViewById(R.id.btn_changestate);
			holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			// Captured once at inflation, so a reused row can restore the inflated background when
			// its item has no picture.
			holder.imgBg = holder.img.getBackground();

			convertView.setTag(holder);

		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> item = list.get(position);
		if (item != null)
		{
			String imgPath = "";
			String orderno = "";
			String type = "";
			String state = "";
			// "showImg" must be present. An empty name skips loading and gives the button back the
			// background it was inflated with, so a reused row shows no other row's picture.
			String show_img = (String) item.get("showImg");
			if (show_img.length() > 0)
			{
				// The picture is looked up by file name in the shared image folder; for example
				// "a.jpg" is read from IMG_FILE_PATH followed by "a.jpg".
				imgPath = CommonValue.IMG_FILE_PATH + show_img;
				bm = OLAImageProc.ImageZoomBySize(imgPath, 1);
				// The loaded bitmap gets corners rounded with radius 5 before it becomes the
				// button background.
				bm = OLAImageProc.toRoundCorner(bm, 5);
			}

			orderno = (String) item.get("orderno");
			if (show_img.length() > 0)
			{
				BitmapDrawable drawable = new BitmapDrawable(bm);
				holder.img.setBackgroundDrawable(drawable);
			}
			else
			{
				holder.img.setBackgroundDrawable(holder.imgBg);
			}

			holder.tv_type.setText(type);
			holder.tv_num.setText(orderno);
			holder.tv_state.setText(state);
		}
		// Listeners are set again on every bind, because a recycled view would otherwise report
		// the position it was first bound to.
		holder.img.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callback.click(position, holder.img.getId());
			}
		});
		holder.btn_changestate.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				callback.click(position, holder.btn_changestate.getId());
			}
		});
		holder.btn_delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				callback.click(position, holder.btn_delete.getId());
			}
		});
		// An item with no "progress" key counts as -1, the idle state that shows only the delete
		// button.
		int state = -1;
		if (item.get("progress") != null)
		{
			state = (Integer) item.get("progress");
		}
		switch (state)
		{
		// -6 is upload failed: the bar is reset to 0, the text reads "0%" and the status is red.
		case -6:
		{
			String status = mContext.getResources().getString(R.string.upload_fail);
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.tv_pro.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.VISIBLE);
			// The delete button shows only in the -1 case; every other state hides it while
			// progress is visible.
			holder.btn_delete.setVisibility(View.GONE);
			holder.progressBar.setProgress(0);
			// The percent text is read back from the bar, not from the state, so it shows the
			// value the bar accepted.
			holder.tv_pro.setText(holder.progressBar.getProgress() + "%");
			holder.tv_status.setTextColor(Color.RED);
			holder.tv_status.setText(status);
			break;
		}
		// 0 is waiting: the bar is empty and the status is the waiting text in black.
		case 0:
		{
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.tv_pro.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.btn_delete.setVisibility(View.GONE);
			holder.progressBar.setProgress(0);
			holder.tv_pro.setText(holder.progressBar.getProgress() + "%");
			String status = mContext.getResources().getString(R.string.img_waiting);
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_status.setText(status);
			break;
		}
		case -1:
		{
			holder.progressBar.setVisibility(View.GONE);
			holder.tv_pro.setVisibility(View.GONE);
			holder.tv_status.setVisibility(View.GONE);
			holder.btn_delete.setVisibility(View.VISIBLE);
			break;
		}
		// 101 is finished: setProgress(101) is clamped to the bar's maximum, and the text shows
		// that clamped value read back from the bar.
		case 101:
		{
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.tv_pro.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(state);
			holder.tv_pro.setText(holder.progressBar.getProgress() + "%");
			holder.btn_delete.setVisibility(View.GONE);
			String status = mContext.getResources().getString(R.string.finishtask);
			holder.tv_status.setText(status);
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.black));
			break;
		}
		// Any other value is taken as a percentage in progress; for example 42 fills the bar to
		// 42, shows "42%" and the loading status.
		default:
		{
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.tv_pro.setVisibility(View.VISIBLE);
			holder.tv_status.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(state);
			holder.tv_pro.setText(holder.progressBar.getProgress() + "%");
			holder.btn_delete.setVisibility(View.GONE);
			String status = mContext.getResources().getString(R.string.img_loading);
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.black));
			holder.tv_status.setText(status);
			break;
		}
		}
		return convertView;
	}

	private class ViewHolder
	{
		Button img;
		Drawable imgBg;// 按钮原来的背景
		ProgressBar progressBar;
		TextView tv_pro;
		TextView tv_type;
		TextView tv_num;
		TextView tv_state;
		TextView tv_status;
		Button btn_delete;
		Button btn_changestate;
	}

}
