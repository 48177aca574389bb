/*
 * Enum of request kinds, each carrying a display label that toString returns and that fromString
 * maps back to its constant.
 */
package com.teltatec.pingidsdk.testing.performance.pingID4Consumer.util;

public enum RequestType {
	USER_GET_AUTH_HEADER("User Get Auth Header"),
	USER_POST_PAYLOAD("User Post Payload"),
	USER_POST_AUTH_HEADER("User Post Auth Header"),
	AUTHENTICATE_POST_PAYLOAD("Authenticate Post Payload"),
	AUTHENTICATE_POST_AUTH_HEADER("Authenticate Post Auth Header"),
	AUTHENTICATE_GET_AUTH_HEADER("Authenticate Get Auth Header"),
	REGTOKEN_POST_PAYLOAD("Reg Token Post Payload"),
	REGTOKEN_POST_AUTH_HEADER("Reg Token Post Auth Header"),
	PAIR_DEVICE_WITH_REGTOKEN("Pair Device With Reg Token Post");

	private String method;

	private RequestType(String method) {
		this.method = method;
	}

	@Override
	public String toString() {
		return method;
	}

	/**
	 * Matching ignores case, so "user post payload" yields USER_POST_PAYLOAD. When no label
	 * matches, the result is null; a null argument also gives null, since equalsIgnoreCase(null)
	 * is false.
	 */
	public static RequestType fromString(String method){
		for(RequestType rt : RequestType.values()){
			if(rt.method.equalsIgnoreCase(method))
				return rt;
		}
		return null;
	}
}
