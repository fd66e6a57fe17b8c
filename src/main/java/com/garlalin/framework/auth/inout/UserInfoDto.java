/*
 * Carries a logged-in user's identity as a mutable bean that implements UserInfo, so JWT code can
 * read it through that interface while Swagger documents it through the ApiModel annotations. Each
 * field is reached only through its getter and setter, with no validation or defaults, so every
 * field stays null until it is set. JWTCallBackServiceImpl fills it from token claims and reads it
 * back when it builds new claims.
 */
package com.garlalin.framework.auth.inout;

import com.garlalin.framework.jwt.inout.UserInfo;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.Map;

/**
 * 用户登录信息
 */
@ApiModel(value = "UserInfoDto", description = "用户信息UserInfoDto")
public class UserInfoDto implements UserInfo {

    /**
     * Expected to be 1 for a tenant administrator or 2 for an ordinary account, but setUserType
     * stores any Integer, null included, without checking.
     */
    @ApiModelProperty(value = "用户类型：1-租户管理员，2-普通账号",
            notes = "用户类型：1-租户管理员，2-普通账号", required = false, hidden = false)
    private Integer userType;

    @ApiModelProperty(value = "用户ID",
            notes = "用户ID", required = false, hidden = false)
    private String userId;

    @ApiModelProperty(value = "账号",
            notes = "账号", required = false, hidden = false)
    private String loginName;

    @ApiModelProperty(value = "手机号",
            notes = "手机号", required = false, hidden = false)
    private String phone;

    @ApiModelProperty(value = "用户名",
            notes = "用户名", required = false, hidden = false)
    private String userName;

    /**
     * Keyed by system ID with the cspUserId as value, and carried in tokens under the userReal
     * claim.
     */
    @ApiModelProperty(value = "map(systemId,cspUserId)",
            notes = "map(systemId,cspUserId)", required = false, hidden = false)
    private Map<String, String> userRealMap;

    /**
     * Keyed by tenant ID with the cspTenantId as value; parseUser fills it from the tenant claim,
     * but buildJWTMap writes no tenant entry.
     */
    @ApiModelProperty(value = "map(tenantId,cspTenantId)",
            notes = "map(tenantId,cspTenantId)", required = false, hidden = false)
    private Map<String, String> tenantMap;

    @ApiModelProperty(value = "map(tenantId,cspTenantId)",
            notes = "map(tenantId,cspTenantId)", required = false, hidden = false)
    private String currentTenantId;

    @ApiModelProperty(value = "集团标识",
            notes = "集团标识")
    private String currentGroupId;

    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }


    @Override
    public Map<String, String> getUserRealMap() {
        return userRealMap;
    }

    /**
     * Keeps the caller's map reference itself, so later changes the caller makes to that map show
     * through getUserRealMap; setTenantMap works the same way.
     */
    public void setUserRealMap(Map<String, String> userRealMap) {
        this.userRealMap = userRealMap;
    }

    public Map<String, String> getTenantMap() {
        return tenantMap;
    }

    public void setTenantMap(Map<String, String> tenantMap) {
        this.tenantMap = tenantMap;
    }


    @Override
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getCurrentTenantId() {
        return currentTenantId;
    }

    public void setCurrentTenantId(String currentTenantId) {
        this.currentTenantId = currentTenantId;
    }

    @Override
    public String getCurrentGroupId() {
        return currentGroupId;
    }

    public void setCurrentGroupId(String currentGroupId) {
        this.currentGroupId = currentGroupId;
    }
}
