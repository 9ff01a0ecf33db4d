/* Stand-in for the Xinyan SDK's start parameters (see XinYanSDK). */
package com.xinyan.bigdata.bean;

public class StartParams {
    private String environment, type, memberId, terminalId, userId, tradeNo;

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setmMemberId(String memberId) {
        this.memberId = memberId;
    }

    public void setmTerminaId(String terminalId) {
        this.terminalId = terminalId;
    }

    public void setUser_id(String userId) {
        this.userId = userId;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }
}
