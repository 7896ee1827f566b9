/*
 * Plain holder for one role under an account: role and server names for display, a status string
 * and the token that goes with it.
 */
package com.zenlavik.sdk.net.io;

/**
 * 账号下的角色，status为"1"时可用token登录
 */
public class Role {
    private String rolename;
    private String servername;
    /**
     * A string rather than a number, so checking for the usable state means comparing it with the
     * text "1".
     */
    private String status;
    private String token;

    public String getRolename() {
        return rolename;
    }

    public String getServername() {
        return servername;
    }

    public String getStatus() {
        return status;
    }

    public String getToken() {
        return token;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
