/*
 * Implemented by a page that needs the requestCode, resultCode and data of an activity it started.
 */
package com.dalnozo.zxxt.Interface;

import android.content.Intent;

/**
 * TabActivity把子页面启动的Activity返回结果转交给当前页
 */
public interface OnTabActivityResultListener {
	void OnTabActivityResult(int requestCode, int resultCode, Intent data);
}
