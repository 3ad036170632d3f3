/*
 * Builds a MyRestTemplate tied to a Context, and init_ sets the inherited mPrefs from that context
 * and mApp from MyApplication_.getInstance(). rebind swaps the context and reruns init_, so mPrefs
 * is replaced by a fresh MyPrefs_.
 */
package com.ralledex.fansv5.rest;

import android.content.Context;

import com.ralledex.fansv5.MyApplication_;
import com.ralledex.fansv5.MyPrefs_;

public final class MyRestTemplate_
    extends MyRestTemplate
{

    private Context context_;

    private MyRestTemplate_(Context context) {
        context_ = context;
        init_();
    }

    public static MyRestTemplate_ getInstance_(Context context) {
        return new MyRestTemplate_(context);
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
