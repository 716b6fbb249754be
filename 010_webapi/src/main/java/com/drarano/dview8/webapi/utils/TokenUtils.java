/*
 * Issues and reads HMAC-SHA256 JSON Web Tokens that carry a user ID, login type, organisation ID
 * and optionally a key, all signed with one process-wide secret. The secret starts as a random
 * UUID at class load, so without setSecret tokens stop verifying after a restart, and tokens
 * issued before a setSecret call fail after it. Each reader verifies the token before returning a
 * claim. A separate in-memory cache maps serial numbers to user IDs.
 */
package com.drarano.dview8.webapi.utils;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

public class TokenUtils {
	
	/**
	 * Changes the key used for every later signing and verification.
	 */
	public static void setSecret(String id) {
		TokenUtils.SECRET = id;
	}

	private static String SECRET;
	
	static {
		SECRET = UUID.randomUUID().toString();
	}
	
	public static String createToken(String userId, Date endTime,Integer type,String orgId) {
		Date startTime = new Date();
		
		// API-key logins ignore the caller's endTime and get 24 hours from now; any other type,
		// including null, keeps endTime as passed.
		endTime = DViewConstant.LoginType.ApiKey.equals(type) ? getEndTime(startTime) : endTime;
		
		Map<String, Object> header = new HashMap<>();
		header.put("alg", "HS256");
		header.put("typ", "jwt");

		Algorithm algorithm = Algorithm.HMAC256(SECRET);

		String token = JWT.create()
				.withClaim("userId", userId)
				.withClaim("type", type)
				.withClaim("orgId", orgId)
				.withNotBefore(startTime)
				.withExpiresAt(endTime)
				.withHeader(header)
				.sign(algorithm);
		
		return token;
	}
	
	/**
	 * Same as the four-argument version plus a "key" claim, which getRestApiKey reads back.
	 */
	public static String createToken(String userId, Date endTime,Integer type,String orgId,String key) {
		Date startTime = new Date();
		
		endTime = DViewConstant.LoginType.ApiKey.equals(type) ? getEndTime(startTime) : endTime;
		
		Map<String, Object> header = new HashMap<>();
		header.put("alg", "HS256");
		header.put("typ", "jwt");

		Algorithm algorithm = Algorithm.HMAC256(SECRET);

		String token = JWT.create()
				.withClaim("userId", userId)
				.withClaim("type", type)
				.withClaim("orgId", orgId)
				.withClaim("key", key)
				.withNotBefore(startTime)
				.withExpiresAt(endTime)
				.withHeader(header)
				.sign(algorithm);
		
		return token;
	}

	private static Date getEndTime(Date startTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		// Adding 24 to HOUR_OF_DAY rolls over into the next day, so a start at 10:00 yields 10:00
		// the following day.
		calendar.add(Calendar.HOUR_OF_DAY, 24);

		return calendar.getTime();
	}
	
	public static String verifyToken(String token) {
		if (Utils.isEmpty(token)) {
			return null;
		}
		
		Algorithm algorithm = Algorithm.HMAC256(SECRET);
	    
		JWTVerifier verifier = JWT.require(algorithm)
				.build();

		// Throws the library's verification exception for a bad signature, malformed text, or a
		// token used before its not-before time or after its expiry; only empty input returns
		// null.
		DecodedJWT jwt = verifier.verify(token);

		return jwt.getClaim("userId").asString();
	}
	
	/**
	 * 根据TOKEN获取登陆类型
	 * @param token
	 * @return 登陆类型
	 */
	public static Integer getType(String token) {
		if (Utils.isEmpty(token)) {
			return null;
		}
		
		Algorithm algorithm = Algorithm.HMAC256(SECRET);
	    
		JWTVerifier verifier = JWT.require(algorithm)
				.build();

		DecodedJWT jwt = verifier.verify(token);
		Integer type = jwt.getClaim("type").asInt();

		return type;
	}
	
	public static String getOrgId(String token) {
		if (Utils.isEmpty(token)) {
			return null;
		}
		
		Algorithm algorithm = Algorithm.HMAC256(SECRET);
	    
		JWTVerifier verifier = JWT.require(algorithm)
				.build();

		DecodedJWT jwt = verifier.verify(token);
		String orgId = jwt.getClaim("orgId").asString();

		return orgId;
	}
	
	public static String getRestApiKey(String token) {
		if (Utils.isEmpty(token)) {
			return null;
		}
		
		Algorithm algorithm = Algorithm.HMAC256(SECRET);
	    
		JWTVerifier verifier = JWT.require(algorithm)
				.build();

		DecodedJWT jwt = verifier.verify(token);
		String key = jwt.getClaim("key").asString();

		return key;
	}
	
	private static LoadingCache<String, String> SerialNumber_Cache;
	
	static {
		// Entries expire 60 seconds after their last write, and at most 1000 are kept; the loader
		// is never reached because lookups use getIfPresent.
		SerialNumber_Cache = CacheBuilder.newBuilder()
				.maximumSize(1000)
				.expireAfterWrite(60L, TimeUnit.SECONDS)
				.build(new CacheLoader<String, String>() {
					@Override
					public String load(String key) {
						return null;
					}
				});
	}
	
	/**
	 * Returns the user IDs of unexpired entries as a new list; a user cached under several serial
	 * numbers appears once per serial number.
	 */
	public static List<String> getCacheUserIds(){
		ConcurrentMap<String, String> map = SerialNumber_Cache.asMap();
		
		return map.values().stream().collect(Collectors.toList());
	}
	
	public static String getUserIdBySN(String sn) throws ExecutionException {
		if (Utils.isEmpty(sn)) {
			return null;
		}
		
		// 未缓存的SN返回null
		return SerialNumber_Cache.getIfPresent(sn);
	}
	
	/**
	 * Empty arguments are ignored; writing an existing serial number replaces its user ID and
	 * restarts its 60-second expiry.
	 */
	public static void cacheSNandUserId(String sn, String userId) {
		if (Utils.isEmpty(sn) || Utils.isEmpty(userId)) {
			return;
		}
		
		SerialNumber_Cache.put(sn, userId);
	}
}
