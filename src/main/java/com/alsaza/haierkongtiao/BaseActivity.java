/*
 * Gives every screen a toast helper that reuses one Toast instance, so a new message updates that
 * toast's text instead of creating another one. It also gives a short way to start another
 * activity by its class.
 */
package com.alsaza.haierkongtiao;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

public class BaseActivity extends FragmentActivity {
 
	Toast mToast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showToast(final String text) {
		// Null or empty text is dropped silently. The resource-id overload below has no such
		// check.
		if (!TextUtils.isEmpty(text)) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Both overloads post this work to the UI thread, so network callbacks can
					// call them. The first call creates the Toast, and later calls only swap its
					// text before showing it.
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(text);
					}
					mToast.show();
				}
			});
		}
	}

	public void showToast(final int resId) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mToast == null) {
						mToast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
					} else {
						mToast.setText(resId);
					}
					mToast.show();
				}
			});
	}

	public void startAnimActivity(Class<?> cla) {
		startActivity(new Intent(this, cla));
	}
	
}
