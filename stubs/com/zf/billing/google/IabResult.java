package com.zf.billing.google;

/**
 * Stand-in for Google Play billing's IabResult: a response code (0 is OK) and its message.
 */
public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Keeps the message as given, while Google Play billing's IabResult appends the response's
		// description to it, or uses the description alone when the message is empty.
		this.message = message;
	}

	public int getResponse() {
		return this.response;
	}

	public String getMessage() {
		return this.message;
	}

	public boolean isSuccess() {
		return this.response == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return this.response + ": " + this.message;
	}
}
