/*
 * Stand-in for the iAppPay billing SDK, which no registry serves (see README): builds the order
 * text from the fields it is given and signs it (HMAC-SHA256) with the order's private key.
 */
package com.iapppay.alpha.sdk.main;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class IAppPayOrderUtils {
    private static final String SIGN = "&sign=";

    private final JSONObject order = new JSONObject();

    static String signOf(String transdata) {
        int i = transdata.indexOf(SIGN);
        if (i < 0) {
            return null;
        }
        int end = transdata.indexOf('&', i + SIGN.length());
        return transdata.substring(i + SIGN.length(), end < 0 ? transdata.length() : end);
    }

    public String getTransdata(String privateKey) {
        String text = order.toString();
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(privateKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sign = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
                sign.append(String.format("%02x", b));
            }
            return "transdata=" + text + SIGN + sign + "&signtype=HMAC-SHA256";
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void put(String key, Object value) {
        try {
            order.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setAppid(String appid) {
        put("appid", appid);
    }

    public void setAppuserid(String appuserid) {
        put("appuserid", appuserid);
    }

    public void setCporderid(String cporderid) {
        put("cporderid", cporderid);
    }

    public void setCpprivateinfo(String cpprivateinfo) {
        put("cpprivateinfo", cpprivateinfo);
    }

    public void setNotifyurl(String notifyurl) {
        put("notifyurl", notifyurl);
    }

    public void setPrice(double price) {
        put("price", price);
    }

    public void setWaresid(int waresid) {
        put("waresid", waresid);
    }

    public void setWaresname(String waresname) {
        put("waresname", waresname);
    }
}
