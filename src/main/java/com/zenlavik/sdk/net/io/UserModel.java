/*
 * Holds the login or registration response, made of a user, a token and a list of roles, together
 * with static helpers that read and write the logged-in state kept in MemoryCache. The cached
 * model is stored under CACHE_USER, and a separate CA token is stored under CACHE_CA_TOKEN.
 * isLogin needs both entries, and clear removes both, so every safeGet helper returns null after a
 * logout.
 */
package com.zenlavik.sdk.net.io;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavik.sdk.internal.Constant;
import com.zenlavik.sdk.internal.MemoryCache;
import com.zenlavik.sdk.internal.SPUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册或者登录的响应对象
 */
public class UserModel {
    private User user;
    private String token;
    private List<Role> role;

    /**
     * Reads the CA token before removing it so the caller can still pass it on; SdkDelegate.logout
     * hands it to the logout callback. It also turns auto-login off, so the next login opens the
     * login dialog instead of auto-login.
     */
    public static String clear(Context context) {
        String ca = (String) MemoryCache.get(Constant.CACHE_CA_TOKEN);
        MemoryCache.remove(Constant.CACHE_USER);
        SPUtil.put(context, Constant.SP_AUTO_LOGIN, false);
        //连token也抹掉。
        MemoryCache.remove(Constant.CACHE_CA_TOKEN);
        return ca;
    }

    /**
     * Both conditions must hold: a cached model alone is not enough if the CA token is missing or
     * empty.
     */
    public static boolean isLogin() {
        return MemoryCache.get(Constant.CACHE_USER) != null
                && !TextUtils.isEmpty((String) MemoryCache.get(Constant.CACHE_CA_TOKEN));
    }

    /**
     * Replaces only the user inside the cached model, keeping its token and roles. When nothing is
     * cached, um stays null and that null is written back under CACHE_USER.
     */
    public static void refreshUser(User newUser) {
        UserModel um = (UserModel) MemoryCache.get(Constant.CACHE_USER, true, UserModel.class);
        if (um != null)
            um.setUser(newUser);
        MemoryCache.put(Constant.CACHE_USER, um);
    }

    /**
     * Returns null when no model is cached, but an empty list when the model has no roles. This
     * lets callers tell "not logged in" apart from "logged in with no roles".
     */
    public static List<Role> safeGetRole() {
        UserModel um = (UserModel) MemoryCache.get(Constant.CACHE_USER, true, UserModel.class);
        if (um == null)
            return null;
        List<Role> list = um.getRole();
        if (list == null)
            list = new ArrayList<>();
        return list;
    }

    public static String safeGetToken() {
        UserModel um = (UserModel) MemoryCache.get(Constant.CACHE_USER, true, UserModel.class);
        return (um == null) ? null : um.getToken();
    }

    public static User safeGetUser() {
        UserModel um = (UserModel) MemoryCache.get(Constant.CACHE_USER, true, UserModel.class);
        return (um == null) ? null : um.getUser();
    }

    public List<Role> getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }

    public User getUser() {
        return user;
    }

    public void setRole(List<Role> role) {
        this.role = role;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUser(User user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "RegisterOrLoginResponse [user=" + user + ", token=" + token + ", role=" + role + "]";
    }

}
