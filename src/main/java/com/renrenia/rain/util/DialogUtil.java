/*
 * Builds the app's modal dialogs on the MyDialogStyle theme: one shared progress dialog held in a
 * static field, and confirm dialogs that all reuse the dlg_call layout with its tv_content,
 * tv_cancel and tv_sure views. showDlg and cancelDlg work as a pair around the shared instance,
 * and ErrorUtils also closes it directly. Each confirm dialog closes on cancel, on a touch outside
 * it, or after its confirm action runs, and only the confirm button triggers an action.
 */
package com.renrenia.rain.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.renrenia.rain.R;
import com.renrenia.rain.base.RainApplication;
import com.renrenia.rain.home.LoginActivity;

/**
 * 功能：各类弹窗
 */
public class DialogUtil {

    /**
     * The progress dialog currently shown by showDlg, or null; it is static so any caller can
     * close it through cancelDlg.
     */
    static Dialog alertDialog;

    /**
     * 功能：弹出进度条弹窗
     */
    public static void showDlg(Context mContext) {
        // Closing the previous instance first keeps at most one progress dialog on screen, so an
        // earlier one is not left open once the field is overwritten.
        cancelDlg();
        alertDialog = new Dialog(mContext, R.style.MyDialogStyle);
        alertDialog.getWindow().setGravity(Gravity.CENTER);
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        alertDialog.getWindow().setContentView(R.layout.dlg);
    }

    /**
     * Does nothing when no progress dialog is open, so it can be called repeatedly; clearing the
     * field lets the next showDlg start fresh.
     */
    public static void cancelDlg() {
        if (alertDialog != null) {
            alertDialog.cancel();
            alertDialog = null;
        }
    }

    /**
     * 拨打电话弹出框
     */
    public static void showPhoneDlg(final Context mContext, final String phone) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
        final Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        window.setContentView(R.layout.dlg_call);
        TextView mTextView = (TextView) window.findViewById(R.id.tv_content);
        // The span in setPhoneColor starts at index 2 because the prefix "拨打" is two characters;
        // for phone "12345" the text is "拨打12345?" and characters 2 to 7 are coloured.
        setPhoneColor(mContext, "拨打" + phone + "?", mTextView, phone);
        window.findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        window.findViewById(R.id.tv_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TelephonyManager mTelephonyManager = (TelephonyManager) mContext
                                .getSystemService(Context.TELEPHONY_SERVICE);
                        // Without a ready SIM no call is placed and a toast is shown instead;
                        // ACTION_CALL dials directly and needs the CALL_PHONE permission on
                        // Android.
                        if (mTelephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                            ToastUtil.showToast(mContext, mContext.getResources().getString(R.string.no_sim),
                                    Toast.LENGTH_SHORT);
                        } else {
                            mContext.startActivity(new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:" + phone)));
                        }
                        // Dismisses in both branches, so the dialog closes whether or not the call
                        // starts.
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Colours the phoneNum.length() characters starting at index 2 of str, so the number is
     * expected right after a two-character prefix; if str is shorter than phoneNum.length() + 2,
     * setSpan throws.
     */
    public static void setPhoneColor(Context context, String str, TextView mTextView, String phoneNum) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ForegroundColorSpan fcp = new ForegroundColorSpan(context.getResources().getColor(
                R.color.diflog_text));
        ssb.setSpan(fcp, 2, phoneNum.length() + 2,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(ssb);
    }

    /**
     * 是否删除弹窗
     */
    public static void DeleteDlg(final Context mContext, final deleteListener listener) {
        // listener.Delete runs only from tv_sure and before the dialog closes; cancel or an
        // outside touch closes it with no callback.
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        dialog.getWindow().setContentView(R.layout.dlg_call);
        TextView mTextView = (TextView) dialog.getWindow().findViewById(R.id.tv_content);

        mTextView.setText("确定删除吗?");

        dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.Delete();
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Callback the confirm dialogs invoke when the user presses the confirm button.
     */
    public interface deleteListener {
        void Delete();
    }

    /**
     * 是否退出或删除弹窗
     */
    public static void showEditDlg(final Context mContext, final int flag, final deleteListener listener) {
        final Dialog dialog = new Dialog(mContext, R.style.MyDialogStyle);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
        dialog.getWindow().setContentView(R.layout.dlg_call);
        TextView tv_content = (TextView) dialog.getWindow().findViewById(R.id.tv_content);
        // flag picks the text: 0 gives the logout prompt from R.string.sftc, 1 the
        // delivery-address delete prompt, and any other value the order delete prompt.
        if (flag == 0) {
            tv_content.setText(mContext.getResources().getString(R.string.sftc));

        } else if (flag == 1) {
            tv_content.setText("确定删除该收货地址吗？");
        } else {
            tv_content.setText("确定删除该订单吗？");
        }

        dialog.getWindow().findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.getWindow().findViewById(R.id.tv_sure).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // For flag 0 the listener is never called, so callers may pass null there;
                        // for any other flag it must be non-null.
                        if (flag == 0) {
                            // Logout clears the is_login flag and removes the url, borrower and
                            // buy entries, then opens LoginActivity and calls finishActivity on
                            // the application.
                            SharedPreferencesUtils.getInstance().putBoolean("is_login", false);
                            SharedPreferencesUtils.getInstance().remove("url");
                            SharedPreferencesUtils.getInstance().remove("borrower");
                            SharedPreferencesUtils.getInstance().remove("buy");
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                            RainApplication.getInstance().finishActivity();
                        } else {
                            listener.Delete();
                        }

                        dialog.dismiss();
                    }
                });
    }

}
