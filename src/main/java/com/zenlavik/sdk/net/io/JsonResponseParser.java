/*
 * Turns HTTP response bodies into Java objects for the xUtils request layer, choosing the
 * conversion by the requested target class. Lists are parsed element by element, Strings are
 * returned raw, and every other class is parsed as a single JSON object.
 */
package com.zenlavik.sdk.net.io;

import com.alibaba.fastjson.JSON;
import com.zenlavik.sdk.util.SDKDebug;

import java.lang.reflect.Type;
import java.util.List;

import org.xutils.common.util.ParameterizedTypeUtil;
import org.xutils.http.app.ResponseParser;
import org.xutils.http.request.UriRequest;

/**
 * 统一解析支持数组
 */
public class JsonResponseParser implements ResponseParser {
    /**
     * Performs no check at all, so every body goes straight on to parse.
     */
    @Override
    public void checkResponse(UriRequest request) {

    }

    @Override
    public Object parse(Type objType, Class<?> objClass, String result) {
        // the raw body may carry tokens or keys, so only its size is logged
        SDKDebug.rlog("raw response length: " + (result == null ? 0 : result.length()));
        // The element class comes from the first type argument of objType. For example,
        // List<Notice> makes fastjson build a list of Notice objects.
        if (objClass == List.class) {
            return JSON.parseArray(result, (Class) ParameterizedTypeUtil.getParameterizedType(objType, List.class, 0));
        } else if (objClass == String.class) {
            return result;
        }

        // Any other target, such as Order or User, is parsed as one JSON object into that class.
        return JSON.parseObject(result, objClass);
    }
}
