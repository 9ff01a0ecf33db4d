/* Stand-in for the Xinyan SDK's result callback (see XinYanSDK). */
package com.xinyan.bigdata.callback;

import com.xinyan.bigdata.bean.XinyanCallBackData;

public interface XYBDResultCallback {
    void onCallBack(XinyanCallBackData data);

    void onError(Throwable throwable);
}
