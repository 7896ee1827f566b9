package com.zenlavik.sdk.util;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectUtil {
    /**
     * The type argument at index of clz's generic superclass when it is a plain class (an
     * anonymous OnResponseListener&lt;User&gt; gives User), else null.
     */
    public static Class getActualClass(Class clz, int index) {
        Type superType = clz.getGenericSuperclass();
        if (superType instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) superType).getActualTypeArguments();
            if (index < args.length && args[index] instanceof Class) {
                return (Class) args[index];
            }
        }
        return null;
    }
}
