/*
 * Plain holder for the role data the game reports: role id, name and level, server id and name,
 * vip and profession. Every field is a String that stays null until set, and nothing here
 * validates or converts it.
 */
package com.zenlavik.sdk.bean;

/**
 * 游戏传入的角色信息
 */
public class RoleInfo {
    private String roleId;
    private String roleName;
    private String serverId;
    private String serverName;
    private String roleLevel;
    private String vip;
    private String profession;

    public String getProfession() {
        return profession;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVip() {
        return vip;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    /**
     * Level and vip are strings too, so the caller turns a number into text, e.g. level 30 is set
     * as "30".
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }
}
