/*
 * STAND-IN for the Alipay client SDK's PayTask, a billing service outside this app. It only
 * answers: unpaid ("resultStatus={6001}", the user left the payment) unless a test has called
 * setPaid(true), then paid ("resultStatus={9000}"). No money moves and no network is used.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static volatile boolean paid;

    /** Test use only: the next answers are paid (true) or unpaid (false). */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
