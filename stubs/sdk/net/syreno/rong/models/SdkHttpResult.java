/* Stand-in for the Rong server-API client's SdkHttpResult: the HTTP status and body of an answer. */
package net.syreno.rong.models;

public class SdkHttpResult {
	private final int httpCode;
	private final String result;

	public SdkHttpResult(int httpCode, String result) {
		this.httpCode = httpCode;
		this.result = result;
	}

	public String getResult() {
		return result;
	}

	@Override
	public String toString() {
		return "{\"code\":" + httpCode + ",\"result\":" + result + "}";
	}
}
