/* Stand-in for the Alipay SDK's PayTask (payment is not rebuilt here): pay() answers unpaid,
 * "resultStatus={6001};memo={...};result={}" (cancelled by the user). Only a test calling
 * setNextResultStatus makes the next answer carry its status ("9000" = paid, echoing orderInfo in
 * result); nothing in the app calls it. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String sNextResultStatus;

    public PayTask(Activity activity) {
    }

    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    private static synchronized String takeResultStatus() {
        String resultStatus = sNextResultStatus != null ? sNextResultStatus : "6001";
        sNextResultStatus = null;
        return resultStatus;
    }

    /**
     * Returns at once, with no payment screen, while Alipay's pay blocks until the user finishes
     * and must be called off the main thread.
     */
    public String pay(String orderInfo) {
        String resultStatus = takeResultStatus();
        boolean paid = "9000".equals(resultStatus);
        return "resultStatus={" + resultStatus + "};memo={" + (paid ? "" : "payment not made") + "};result={"
                + (paid ? orderInfo : "") + "}";
    }
}
