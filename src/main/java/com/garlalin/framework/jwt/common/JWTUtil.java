/*
 * Issues and verifies HS512-signed JWTs with a key built once, at class load, from the appSecret
 * property in application.properties on the classpath. Claim contents for new tokens, and reading
 * a user back from verified claims, go to the first JWTCallBackService that ServiceLoader finds.
 * That provider is looked up again on every call. Parsing turns jjwt exceptions into ImtiResponse
 * errors with TOKEN_EXPIRED or TOKEN_INVALID codes. A static ThreadLocal holder for the current
 * UserInfo is exposed through a getter and setter.
 */
package com.garlalin.framework.jwt.common;

import com.garlalin.framework.errorcode.common.ImtiResponse;
import com.garlalin.framework.errorcode.common.ResponseCode;
import com.garlalin.framework.jwt.inout.UserInfo;
import com.garlalin.framework.jwt.service.JWTCallBackService;

import io.jsonwebtoken.Claims;
import io.jsonwebtoken.ExpiredJwtException;
import io.jsonwebtoken.JwtBuilder;
import io.jsonwebtoken.JwtException;
import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.MalformedJwtException;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.InputStream;
import java.security.Key;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.ServiceLoader;

import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JWTUtil {
	
	//签名算法
	private static final SignatureAlgorithm signatureAlgorithm = SignatureAlgorithm.HS512;
	private static Logger logger = LoggerFactory.getLogger(JWTUtil.class);

	private static ThreadLocal<UserInfo> localUser = new ThreadLocal<>();
	
	private static Key secretKey;

	//从application.properties读取秘钥
	static{
		// If application.properties is not on the classpath, in is null and props.load throws,
		// which the catch below reports as a load error.
		try (InputStream in = JWTUtil.class.getClassLoader().getResourceAsStream("application.properties")) {
			Properties props = new Properties();
			props.load(in);

			// No built-in secret: without appSecret anyone could sign tokens.
			String appSecret =  props.getProperty("appSecret");
			if (appSecret == null) {
				throw new IllegalStateException("appSecret is not set");
			}
			
			// The HMAC key is the secret's bytes in the platform default charset, so every
			// verifier needs the same secret and charset.
			secretKey = new SecretKeySpec(appSecret.getBytes(), signatureAlgorithm.getJcaName());

		}catch (Exception e){
			// An unchecked exception here fails class initialization, so every later use of
			// JWTUtil in this JVM fails as well.
			throw new RuntimeException("load config error " + e.getMessage());
		}
	}

	public static String createJWT(UserInfo userInfo) {
		// The map must hold a Date, or nothing, under expirationTime, or the cast below throws
		// ClassCastException.
		Map<String,Object> jwtMap = loadJWTCallBackService().buildJWTMap(userInfo);

		//构建JWT主体
		JwtBuilder builder = Jwts.builder().setClaims(jwtMap)
				.setSubject( userInfo.getUserId())
				.claim("issuer", "")
				.setExpiration((Date)jwtMap.get("expirationTime"));

		return builder.signWith(signatureAlgorithm, secretKey).compact();
	}

	public static Claims parseJWTClaim(String token) {
		try {
			// Signature and expiry are checked inside parseClaimsJws. Both specific catches come
			// before JwtException, their superclass, so expired tokens map to TOKEN_EXPIRED and
			// other failures to TOKEN_INVALID.
			Claims claims =  Jwts.parser().setSigningKey(secretKey).parseClaimsJws(token).getBody();
			return claims;
		} catch (ExpiredJwtException ex) {
			logger.error("ExpiredJwtException {}",ex.getMessage());
			throw new ImtiResponse(ResponseCode.TOKEN_EXPIRED, "token.expired");
		} catch (MalformedJwtException ex) {
			logger.error("MalformedJwtException {}",ex.getMessage());
			throw new ImtiResponse(ResponseCode.TOKEN_INVALID, "token.invalid");
		} catch (JwtException ex) {
			logger.error("ExpiredJwtException {}",ex.getMessage());
			throw new ImtiResponse(ResponseCode.TOKEN_INVALID, "token.invalid");
		}
	}

	//解析token
	public static void parseJWT(String token) {
		try {
			Claims claims =  parseJWTClaim(token);

			// Reached only when parseJWTClaim returned, since it rethrows failures as
			// ImtiResponse.
			loadJWTCallBackService().parseUser(claims);

		} catch (ExpiredJwtException ex) {
			logger.error("ExpiredJwtException {}",ex.getMessage());
			throw new ImtiResponse(ResponseCode.TOKEN_EXPIRED, "token.expired");
		} catch (MalformedJwtException ex) {
			logger.error("MalformedJwtException {}",ex.getMessage());
			throw new ImtiResponse(ResponseCode.TOKEN_INVALID, "token.invalid");
		} catch (JwtException ex) {
			logger.error("ExpiredJwtException {}",ex.getMessage());
			throw new ImtiResponse(ResponseCode.TOKEN_INVALID, "token.invalid");
		}
	}

	/**
	 * 加载spi实现类, 取第一个
	 * */
	public static JWTCallBackService loadJWTCallBackService(){
		// Each call re-scans provider registrations and may build a fresh instance. It returns
		// null when none is registered.
		ServiceLoader<JWTCallBackService> jwtCallBackServices = ServiceLoader.load(JWTCallBackService.class);
		if(jwtCallBackServices != null){
			Iterator<JWTCallBackService> iterator = jwtCallBackServices.iterator();
			return iterator.hasNext() ? iterator.next() : null;
		}else{
			return null;
		}
	}

	/**
	 * 获取当前登陆用户
	 * */

	public static ThreadLocal<UserInfo> getLocalUser() {
		// Returns the holder itself; callers use get and set on it for their thread's value.
		return localUser;
	}

	public static void setLocalUser(ThreadLocal<UserInfo> localUser) {
		// Swaps the holder shared by all threads.
		JWTUtil.localUser = localUser;
	}

}
