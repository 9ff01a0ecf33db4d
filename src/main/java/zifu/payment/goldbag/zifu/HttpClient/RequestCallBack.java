/*
 * Receives the stages of one HttpManager request. Exactly one of the three result methods runs
 * between begin and end, and end runs on every path.
 */
package zifu.payment.goldbag.zifu.HttpClient;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

/** Called on the main thread: requestBegin, then one of the three results, then requestEnd. */
public interface RequestCallBack {
    void requestBegin();

    /** No reply came. */
    void requestFailure(IOException e);

    /** The reply's code is 200. */
    void requestSuccess(JSONObject obj);

    /** The reply's code is another; its msg says why. */
    void requestError(JSONObject obj);

    void requestEnd();
}
