/*
 * Stand-in for the Xinyan verification SDK (an outside sign-in service, not rebuilt here): start
 * calls back on the main thread with code 1 and the trade number as task id, or, when a test has
 * set failure, calls onError with it.
 */
package com.xinyan.bigdata;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xinyan.bigdata.bean.StartParams;
import com.xinyan.bigdata.bean.XinyanCallBackData;
import com.xinyan.bigdata.callback.XYBDResultCallback;

public class XinYanSDK {
    private static final XinYanSDK instance = new XinYanSDK();
    /** For tests only. */
    public static Throwable failure;

    public static XinYanSDK getInstance() {
        return instance;
    }

    public void init(Context context, String merchantNo) {
    }

    public void start(Activity activity, final StartParams params, final XYBDResultCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    callback.onError(failure);
                } else {
                    callback.onCallBack(new XinyanCallBackData(1, "认证成功", params.getTradeNo(), params.getType()));
                }
            }
        });
    }
}
