/*
 * paySDK joins the order fields into one quoted key-value string. It then calls PayTask.pay, which
 * waits for the answer and so runs on a new thread. The outcome is posted back to the main looper,
 * because showResult starts activities and shows toasts. showResult is package-visible so that the
 * WeChat flow in PayActivity can reuse it.
 */
package com.renrenia.rain.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renrenia.rain.shop.PaySuccessActivity;
import com.renrenia.rain.util.ToastUtil;

/**
 * 支付宝支付：拼出订单信息，交给支付宝客户端（在子线程里等它的回答），再回到主线程显示结果。
 * type 1 是商城订单，打开支付结果页；type 0 是还款，提示结果后返回。
 */
public class AlipayUtils {

    public static void paySDK(String notifyUrl, final Activity activity, String sn, String subject, String body,
                              final String price, final int type) {
        // Each value is placed inside double quotes and the pairs are joined with &.
        final String orderInfo = "out_trade_no=\"" + sn + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + price + "\"&notify_url=\"" + notifyUrl
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This call blocks until the payment client returns its answer string.
                final String result = new PayTask(activity).pay(orderInfo, true);
                // The result is handed to the main thread, where the UI may be touched. A null
                // answer counts as unpaid, and type 1 selects the shop-order handling.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // 回答形如 resultStatus={9000};memo={...};result={...}，9000 表示支付成功
                        showResult(activity, result != null && result.contains("resultStatus={9000}"), type == 1, price);
                    }
                });
            }
        }).start();
    }

    /**
     * 支付宝与微信共用：商城订单打开支付结果页（成功 flag 0 带金额，失败 flag 1），成功时关掉支付页；
     * 还款提示结果并返回。
     */
    static void showResult(Activity activity, boolean paid, boolean shopOrder, String price) {
        if (shopOrder) {
            Intent intent = new Intent(activity, PaySuccessActivity.class);
            // Flag 0 means paid and flag 1 not paid; the amount is added only when paid.
            intent.putExtra("flag", paid ? 0 : 1);
            if (paid) {
                intent.putExtra("money", price);
            }
            activity.startActivity(intent);
            // On failure the payment screen stays open under the result page.
            if (paid) {
                activity.finish();
            }
        } else {
            ToastUtil.showToast(activity, paid ? "支付成功" : "支付未完成", Toast.LENGTH_SHORT);
            // Repayments close the calling screen whether or not payment completed.
            activity.finish();
        }
    }
}
