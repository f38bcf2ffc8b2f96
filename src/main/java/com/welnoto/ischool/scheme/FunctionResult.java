package com.welnoto.ischool.scheme;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能调用的结果，以 JSON 文本交给网页：{"resultCode":0,"resultMsg":"",...参数}
 */
public class FunctionResult {
    private int resultCode;
    private String resultMsg;
    private final JSONObject args = new JSONObject();

    public FunctionResult(int code) {
        this(code, null);
    }

    public FunctionResult(int code, String msg) {
        this.resultCode = code;
        this.resultMsg = msg;
    }

    public void setArg(String key, Object value) {
        try {
            args.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public String getTextResults() {
        setArg("resultCode", resultCode);
        setArg("resultMsg", resultMsg == null ? "" : resultMsg);
        return args.toString();
    }
}
