/*
 * Declares getter and setter pairs for a user's id, names, phone, type, two string maps and
 * current tenant and group ids, which the callback service reads when building token claims.
 */
package com.garlalin.framework.jwt.inout;

import java.util.Map;

/**
 * The user whose data the callback writes into the token and rebuilds from its claims.
 */
public interface UserInfo {

    /**
     * createJWT sets this value as the token's subject, so the user is identified by it in every
     * token signed.
     */
    public String getUserId();

    public void setUserId(String userId);

    public String getUserName();

    public void setUserName(String userName);

    public String getLoginName();

    public void setLoginName(String loginName);

    public String getPhone() ;

    public void setPhone(String phone) ;

    public Integer getUserType();

    public void setUserType(Integer userType);

    public Map<String, String> getUserRealMap();

    public void setUserRealMap(Map<String, String> userRealMap);

    public Map<String, String> getTenantMap() ;

    public void setTenantMap(Map<String, String> tenantMap) ;

    public String getCurrentTenantId() ;

    public void setCurrentTenantId(String currentTenantId) ;

    public String getCurrentGroupId() ;

    public void setCurrentGroupId(String currentGroupId) ;


}
