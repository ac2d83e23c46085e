/*
 * Retrofit callback that turns each reply into one of three listener calls, passing back the tag
 * given at construction so one listener can tell its requests apart. A status of "0" goes to
 * OnSuccessData with the dialog still showing. Any other status hides the loading dialog and goes
 * to OnErrorData with the server's msg. A transport or parse failure hides the dialog and goes to
 * OnFailureData with the error message.
 */
package com.renrenia.rain.http;

import android.util.Log;

import com.google.gson.Gson;
import com.renrenia.rain.util.DialogUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class APICallback implements Callback<APIResponse> {
    private static final String TAG = APICallback.class.getSimpleName();

    private OnResposeListener mOnResposeListener = null;
    /**
     * Request tag returned unchanged in every listener call; for example, StartBorrowerActivity
     * passes 1.
     */
    private Integer tag = -1;

    public APICallback(OnResposeListener onResposeListener, Integer tag) {
        this.mOnResposeListener = onResposeListener;
        this.tag = tag;
    }

    public void setOnResposeListener(OnResposeListener mOnResposeListener) {
        this.mOnResposeListener = mOnResposeListener;
    }

    @Override
    public void success(APIResponse response, Response rawResponse) {
        String status = response.status;
        // Logs the whole parsed response as JSON before routing it.
        Log.e("JSON_BACK", "返回数据 = " + new Gson().toJson(response));
        // Only the exact string "0" counts as success.
        if(status.equals("0")) mOnResposeListener.OnSuccessData(response, tag);
        else{
            DialogUtil.cancelDlg();
            mOnResposeListener.OnErrorData(response.msg,tag);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        Log.e(TAG, "Error : " + error);
        DialogUtil.cancelDlg();
        mOnResposeListener.OnFailureData(error.getMessage(), tag);
    }

    public interface OnResposeListener {
        public void OnSuccessData(APIResponse response, Integer flag);
        public void OnErrorData(String msg, Integer flag);
        public void OnFailureData(String msg, Integer flag);
    }
}
