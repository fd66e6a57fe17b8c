/*
 * Converts between a user and the claim map of a JWT: buildJWTMap turns a UserInfo into named
 * claims, and parseUser reads the same claim names back into a new UserInfoDto. parseUser also
 * publishes its result through JWTUtil.getLocalUser(). The two methods must agree on claim names,
 * or a field is lost on the round trip.
 */
package com.garlalin.framework.auth.service;

import com.garlalin.framework.auth.inout.UserInfoDto;
import com.garlalin.framework.common.util.DateUtil;
import com.garlalin.framework.jwt.common.JWTUtil;
import com.garlalin.framework.jwt.inout.UserInfo;
import com.garlalin.framework.jwt.service.JWTCallBackService;

import io.jsonwebtoken.Claims;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.springframework.util.StringUtils;

public class JWTCallBackServiceImpl implements JWTCallBackService {

    @Override
    public UserInfo parseUser(Claims claims) {
        /**
         * 用户信息
         * "id"
         * "userReal"
         * "tenant"
         */
        UserInfoDto userInfoDto = new UserInfoDto();
        // The id claim is the only one read without a null check, so claims that lack it fail here
        // with a NullPointerException.
        userInfoDto.setUserId(claims.get("id").toString());
        if (claims.get("tenant") != null) {
            userInfoDto.setTenantMap((Map) claims.get("tenant"));
        }

        if (claims.get("userName") != null) {
            userInfoDto.setUserName(claims.get("userName").toString());
        }

        if (claims.get("phone") != null) {
            userInfoDto.setPhone(claims.get("phone").toString());
        }

        if (claims.get("userType") != null) {
            // The value is cast, not converted, so the claim must already hold an Integer or a
            // ClassCastException is thrown.
            userInfoDto.setUserType((Integer)claims.get("userType"));
        }

        if (claims.get("userReal") != null) {
            userInfoDto.setUserRealMap((Map) claims.get("userReal"));
        }

        if (claims.get("loginName") != null) {
            userInfoDto.setLoginName(claims.get("loginName").toString());
        }
        if (claims.get("currentTenantId") != null) {
            userInfoDto.setCurrentTenantId(claims.get("currentTenantId").toString());
        }
        if (claims.get("currentGroupId") != null) {
            userInfoDto.setCurrentGroupId(claims.get("currentGroupId").toString());
        }

        // Stores the user in the holder from JWTUtil.getLocalUser() before returning, so later
        // code that reads that holder sees this user.
        JWTUtil.getLocalUser().set(userInfoDto);
        return userInfoDto;

    }

    @Override
    public Map<String, Object> buildJWTMap(UserInfo userInfo) {
        Map<String, Object> jwtMap = new HashMap<>();
        // Absent values go in as null entries, which the HashMap accepts and parseUser skips.
        jwtMap.put("id", userInfo.getUserId());
        jwtMap.put("loginName", userInfo.getLoginName());
        jwtMap.put("userName", userInfo.getUserName());
        jwtMap.put("phone", userInfo.getPhone());
        jwtMap.put("userType", userInfo.getUserType());
        jwtMap.put("userReal", userInfo.getUserRealMap());
        jwtMap.put("expirationTime", DateUtil.addHour(new Date(), 8));

        // These two claims are added only when non-empty, because StringUtils.isEmpty treats both
        // null and an empty string as empty.
        if (!StringUtils.isEmpty(userInfo.getCurrentTenantId())) {
            jwtMap.put("currentTenantId", userInfo.getCurrentTenantId());
        }
        if (!StringUtils.isEmpty(userInfo.getCurrentGroupId())) {
            jwtMap.put("currentGroupId", userInfo.getCurrentGroupId());
        }

        return jwtMap;
    }
}
