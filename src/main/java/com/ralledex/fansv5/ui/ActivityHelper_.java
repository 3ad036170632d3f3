/*
 * Wraps ActivityHelper so that every dialog, toast and finish call is posted to a Handler on the
 * main looper and then run by the superclass method on the UI thread, which lets worker threads
 * call it directly. Instances come from getInstance_, which stores the context and copies it into
 * the inherited mContext, and rebind swaps that context later. Each call is queued, so it returns
 * before its UI work happens, and posted calls run in the order they were made.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public final class ActivityHelper_
    extends ActivityHelper
{

    private Context context_;
    /**
     * The Handler is built on Looper.getMainLooper() rather than on the caller's looper, so
     * posting works from worker threads that have no looper of their own.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    private ActivityHelper_(Context context) {
        context_ = context;
        init_();
    }

    public static ActivityHelper_ getInstance_(Context context) {
        return new ActivityHelper_(context);
    }

    private void init_() {
        // This is the only place here that sets mContext. The constructor and rebind both go
        // through it, so the inherited field always matches context_.
        mContext = context_;
    }

    /**
     * Points the helper at another context, so later calls act on that context.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void postFinish(final Activity activity, final boolean isAffinity) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The qualified ActivityHelper_.super is required because a plain super inside the
                // anonymous Runnable would mean Object. Calling the overridden method without it
                // would post again and never reach the ActivityHelper version.
                ActivityHelper_.super.postFinish(activity, isAffinity);
            }

        }
        );
    }

    @Override
    public void showLoadingDialog(final String text) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ActivityHelper_.super.showLoadingDialog(text);
            }

        }
        );
    }

    @Override
    public void showConfirmDialog(final String title, final String message, final DialogInterface.OnClickListener confirmListener) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ActivityHelper_.super.showConfirmDialog(title, message, confirmListener);
            }

        }
        );
    }

    @Override
    public void showShortToast(final String text) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ActivityHelper_.super.showShortToast(text);
            }

        }
        );
    }

    @Override
    public void dismissLoadingDialog() {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                // The dismiss is queued behind any earlier posted showLoadingDialog, so a show
                // followed by a dismiss from different threads still runs in that order.
                ActivityHelper_.super.dismissLoadingDialog();
            }

        }
        );
    }

    @Override
    public void showMessageBox(final String title, final String message) {
        handler_.post(new Runnable() {


            @Override
            public void run() {
                ActivityHelper_.super.showMessageBox(title, message);
            }

        }
        );
    }

}
