/*
 * Builds a MyInterceptor tied to a Context, and init_ fills its inherited mPrefs and mApp fields.
 * rebind repeats init_ with the new context, so mPrefs is replaced by a fresh MyPrefs_ for that
 * context.
 */
package com.ralledex.fansv5.rest;

import android.content.Context;

import com.ralledex.fansv5.MyApplication_;
import com.ralledex.fansv5.MyPrefs_;

public final class MyInterceptor_
    extends MyInterceptor
{

    private Context context_;

    private MyInterceptor_(Context context) {
        context_ = context;
        init_();
    }

    public static MyInterceptor_ getInstance_(Context context) {
        return new MyInterceptor_(context);
    }

    private void init_() {
        mPrefs = new MyPrefs_(context_);
        mApp = MyApplication_.getInstance();
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
