package com.zenlavik.sdk.net.io;

import org.xutils.http.annotation.HttpResponse;

/**
 * Every answer of the game server: status 0 is success; result is the payload as text, which
 * NetApi.post parses again by its listener's type.
 */
@HttpResponse(parser = JsonResponseParser.class)
public class Response {
    private int status;
    private String msg;
    private String result;

    public String getMsg() {
        return msg;
    }

    public String getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // result may carry tokens or keys, so it is left out.
        return "Response [status=" + status + ", msg=" + msg + "]";
    }
}
