/*
 * Handler that passes each message to a pluggable MessageWork callback, but only while the
 * Activity or Context given to its constructor is still reachable. Both are held through weak
 * references, so a queued message does not keep them alive. Each constructor fills just one of the
 * two fields and leaves the other null.
 */
package com.hc2688.store.service;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class CustomHandler extends Handler {
	private WeakReference<Context> mContext;
	private WeakReference<Activity> mActivity;
	private MessageWork messageWork = null;

	public CustomHandler(Activity activity) {
		super();
		this.mActivity = new WeakReference<Activity>(activity);
	}

	public CustomHandler(Context context) {
		super();
		this.mContext = new WeakReference<Context>(context);
	}

	public void setMessageWork(MessageWork messageWork) {
		this.messageWork = messageWork;
	}

	public interface MessageWork {
		public void handler(Message msg);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity mAct = null;
		Context mCt = null;

		if (mActivity != null) {
			mAct = mActivity.get();
		}
		if (mContext != null) {
			mCt = mContext.get();
		}
		// The message is dropped silently once the referent is collected or when no callback is
		// set.
		if (mAct != null || mCt != null) {
			if (messageWork != null) {

				messageWork.handler(msg);
			}
		}
	}
}
