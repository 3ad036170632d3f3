/*
 * Toast and dialog helpers bound to the context this bean is injected into. Methods marked
 * @UiThread are posted to the main thread by AndroidAnnotations, so background code may call them.
 * The int overload of showConfirmDialog and showEditDialog run on the calling thread, and the int
 * overload forwards to the posted string version. A single loading dialog is created lazily and
 * reused across show and dismiss.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class ActivityHelper {
	/**
	 * Dialogs are built on this context, so it has to be one that can show windows, such as an
	 * Activity.
	 */
	@RootContext Context mContext;

	/**
	 * Created on the first showLoadingDialog and kept; later calls only change its message.
	 */
	ProgressDialog mLoadingDialog;

	public interface OnEditDialogConfirmListener {
		void onConfirm(String editContent);
	}

	@UiThread
	public void showShortToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	@UiThread
	public void showLoadingDialog(String text) {
		if (mLoadingDialog == null)
			mLoadingDialog = new ProgressDialog(mContext);
		mLoadingDialog.setMessage(text);
		mLoadingDialog.show();
	}

	@UiThread
	public void dismissLoadingDialog() {
		// The null and isShowing checks make a dismiss with no earlier show, or a second dismiss,
		// do nothing.
		if (mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	@UiThread
	public void postFinish(Activity activity, boolean isAffinity) {
		// finishAffinity also closes the activities below this one in the task that share its
		// affinity.
		if (isAffinity)
			activity.finishAffinity();
		else
			activity.finish();
	}

	/**
	 * Cancel only closes the dialog.
	 */
	@UiThread
	public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener confirmListener) {
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, confirmListener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	public void showConfirmDialog(int titleRes, int messageRes, DialogInterface.OnClickListener confirmListener) {
		// Resolves both strings on the calling thread, then goes through the posted string
		// overload.
		showConfirmDialog(mContext.getString(titleRes), mContext.getString(messageRes), confirmListener);
	}

	@UiThread
	public void showMessageBox(String title, String message) {
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * The listener gets the edited text on OK; cancel leaves everything unchanged.
	 */
	public void showEditDialog(String title, String text, final OnEditDialogConfirmListener listener) {
		// Not posted, unlike the @UiThread methods, so the EditText and dialog are created on the
		// caller's thread.
		final EditText editText = new EditText(mContext);
		editText.setText(text);
		new AlertDialog.Builder(mContext)
				.setTitle(title)
				.setView(editText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is read at tap time, so the listener gets what the user typed,
						// not the starting text.
						listener.onConfirm(editText.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
