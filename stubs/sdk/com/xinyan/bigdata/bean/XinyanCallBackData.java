/* Stand-in for the Xinyan SDK's callback data (see XinYanSDK). */
package com.xinyan.bigdata.bean;

public class XinyanCallBackData {
    private final int code;
    private final String message, taskId, taskType;

    public XinyanCallBackData(int code, String message, String taskId, String taskType) {
        this.code = code;
        this.message = message;
        this.taskId = taskId;
        this.taskType = taskType;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskType() {
        return taskType;
    }
}
