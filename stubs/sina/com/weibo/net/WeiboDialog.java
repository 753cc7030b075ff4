/*
 * Stand-in for Sina Weibo's authorize dialog (com.weibo.net): an empty dialog with the spinner
 * the app dismisses.
 */
package com.weibo.net;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

public class WeiboDialog extends Dialog {
	private final ProgressDialog mSpinner;

	public WeiboDialog(Context context) {
		super(context);
		mSpinner = new ProgressDialog(context);
	}

	public ProgressDialog getmSpinner() {
		return mSpinner;
	}
}
