/*
 * Builds a MyErrorHandler tied to an Android Context through getInstance_; rebind swaps that
 * context and reruns init_, which sets nothing here.
 */
package com.ralledex.fansv5.rest;

import android.content.Context;

public final class MyErrorHandler_
    extends MyErrorHandler
{

    private Context context_;

    private MyErrorHandler_(Context context) {
        context_ = context;
        init_();
    }

    public static MyErrorHandler_ getInstance_(Context context) {
        return new MyErrorHandler_(context);
    }

    private void init_() {
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
