// Stand-in for VK Android SDK 1.x com.vk.sdk.api.VKError: only the members this app calls.
// An API error is a VKError with errorCode VK_API_ERROR whose apiError holds VK's code and message.
package com.vk.sdk.api;

public class VKError {
	public static final int VK_API_ERROR = -101;
	public static final int VK_API_CANCELED = -102;

	public int errorCode;
	public String errorMessage;
	public VKError apiError;
	public Object httpError;

	public VKError(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String toString() {
		return "VKError{" + errorCode + ", " + errorMessage + (apiError != null ? ", api " + apiError : "") + "}";
	}
}
