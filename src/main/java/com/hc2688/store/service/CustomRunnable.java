/*
 * Runnable that runs a pluggable Work callback only while the Activity or Context given to its
 * constructor has not been garbage collected. The reference is weak, so a task waiting in an
 * executor does not keep it alive. If the referent is gone or no Work is set, run does nothing.
 */
package com.hc2688.store.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.lang.ref.WeakReference;

public class CustomRunnable implements Runnable {
	private WeakReference<Context> mContext;
	private WeakReference<Activity> mActivity;
	private Work mWork = null;

	public CustomRunnable(Activity activity) {
		this.mActivity = new WeakReference<Activity>(activity);
	}

	public CustomRunnable(Context context) {
		this.mContext = new WeakReference<Context>(context);
	}

	public void setWork(Work work) {
		this.mWork = work;
	}

	public interface Work {
		public void work();
	}

	@Override
	public void run() {
		Activity mAct = null;
		Context mCt = null;

		if (mActivity != null) {
			mAct = mActivity.get();
		}
		if (mContext != null) {
			mCt = mContext.get();
		}
		if (mAct != null || mCt != null) {
			if (mWork != null) {
				Log.e("re","0");
				mWork.work();
				Log.e("re","3");
			}

		}
	}
}
