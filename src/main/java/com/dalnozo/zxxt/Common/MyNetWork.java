/*
 * Wraps OLAInternet's get and post so that a request is sent only while the "forbid" flag in the
 * account preferences is false. The flag is read on every call, so a stored change takes effect on
 * the next request. While it is true, the request is dropped without calling the callback, and a
 * dialog is shown only if popEnable was set.
 */
package com.dalnozo.zxxt.Common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.IXTATIX.OLALib.OLAInternet;
import com.IXTATIX.OLALib.http.OLAHttpCallBack;
import com.IXTATIX.OLALib.http.OLAHttpParams;
import com.dalnozo.zxxt.R;

/**
 * Http请求，参数改写，增加禁用状态检测
 */
public class MyNetWork extends OLAInternet {
	private boolean popEnable;
	private SharedPreferences sharedPreferences;
	private Context context;
        /**
         *
         * @param context  Activity
         * @param popEnable 是否显示AlertDialog
         */
	public MyNetWork(Context context, boolean popEnable){
	    super();
	    this.popEnable = popEnable;
	    this.context = context;
	    // The preferences are opened once here; each request then reads the "forbid" key from this
	    // object.
	    sharedPreferences = context.getSharedPreferences(OlaSharePreference.ACCOUNT_XML_NAME, Context.MODE_PRIVATE);
	}

    @Override
    public void post(String url, OLAHttpParams params, OLAHttpCallBack<? extends Object> t) {
        // When forbidden, the callback t is never invoked, so a caller waiting on it gets neither
        // success nor failure.
        if(!sharedPreferences.getBoolean("forbid", false)) {
            super.post(url, params, t);
        }else if(popEnable){
        	showDialog();
        }
    }


	@Override
	public void get(String url, OLAHttpParams params, OLAHttpCallBack<? extends Object> t) {
		if(!sharedPreferences.getBoolean("forbid", false)) {
			super.get(url, params, t);
		}else if(popEnable)
			showDialog();
	}
	
    /**
     * Building an AlertDialog needs a context that can show a window, which is why the constructor
     * asks for an Activity. Both buttons only close the dialog.
     */
    public void showDialog() {
        new AlertDialog.Builder( context )
            .setTitle( context.getString( R.string.loginout_tips_title ) )
                    .setIcon( R.drawable.icon )
                    .setMessage( context.getResources().getString( R.string.forbid ) )
                    . setPositiveButton( context.getResources().getString( R.string.cancel ),
                    new DialogInterface.OnClickListener() {
                        public void onClick( DialogInterface dialog, int which ) {

                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).show();
    }
}
