/*
 * Turns a server error string into a Chinese message and shows it as a short toast, closing
 * DialogUtil's progress dialog first. The integer after the first underscore selects the message.
 */
package com.renrenia.rain.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 功能：错误信息提示
 */
public class ErrorUtils {

    public static void showErrorMsg(Context context, String error) {
        String errorMsg = "";

        // The text after the first "_" must parse as an integer; for example "x_3" gives 3 and the
        // wrong-username-or-password message. With no "_", the index access throws, and
        // non-numeric text makes Integer.valueOf throw.
        String errorMsgSplit = error.split("_")[1];
        int errorCodeInt = Integer.valueOf(errorMsgSplit);
        // Codes without a case, such as 0, 13 or 18, leave errorMsg empty, so an empty toast is
        // shown.
        switch (errorCodeInt) {
            case 1:
                errorMsg = "系统错误";
                break;
            case 2:
                errorMsg = "参数错误";
                break;
            case 3:
                errorMsg = "用户名或密码错误";
                break;
            case 4:
                errorMsg = "openId没有绑定用户";
                break;
            case 5:
                errorMsg = "手机号已注册";
                break;
            case 6:
                errorMsg = "手机未注册";
                break;
            case 7:
                errorMsg = "不能重复提交";
                break;
            case 8:
                errorMsg = "当前用户已绑定此第三方";
                break;
            case 9:
                errorMsg = "验证码发送失败";
                break;
            case 10:
                errorMsg = "验证码不正确";
                break;
            case 11:
                errorMsg = "验证码已过期，请重新发送验证码";
                break;
            case 12:
                errorMsg = "昵称重复";
                break;
            case 14:
                errorMsg = "用户已下线";
                break;
            case 15:
                errorMsg = "原密码错误";
                break;
            case 16:
                errorMsg = "已绑定该银行卡";
                break;
            case 17:
                errorMsg = "已收藏该商品";
                break;
            case 20:
                errorMsg = "本月已还款，无法再次还款";
                break;
        }
        // Cancels the dialog directly without clearing the field, which stays set until the next
        // cancelDlg or showDlg.
        if (DialogUtil.alertDialog != null) {
            DialogUtil.alertDialog.cancel();
        }
        ToastUtil.showToast(context, errorMsg, Toast.LENGTH_SHORT);
    }
}
