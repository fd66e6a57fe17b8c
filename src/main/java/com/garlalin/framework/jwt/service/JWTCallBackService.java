/*
 * Provider contract, found through ServiceLoader, that builds claims from a user and reads a user
 * from claims.
 */
package com.garlalin.framework.jwt.service;

import com.garlalin.framework.jwt.inout.UserInfo;

import io.jsonwebtoken.Claims;

import java.util.Map;

public interface JWTCallBackService {
    
	UserInfo parseUser(Claims claims);
	
	Map<String, Object> buildJWTMap(UserInfo userInfo);
}
