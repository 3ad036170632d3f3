/*
 * Pays for one product with a given address, reports through a completion listener, and supplies
 * the progress and success text the screen shows.
 */
package com.ralledex.fansv5.ui;

import android.app.Activity;

import com.ralledex.fansv5.message.PayAddress;

interface ProductPayDelegate {
    boolean payProduct(Activity activity, PayAddress address, PayCompletionListener listener);
    String payDoingMessage();
    String paySuccessMessage();

    interface PayCompletionListener {
        void onProductPayCompletion(ProductPayDelegate delegate, String errorMessage);
    }
}
