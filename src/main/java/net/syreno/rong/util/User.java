package net.syreno.rong.util;

/**
 * 融云 getToken 的回答.
 */
public class User {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

}
