// Stand-in for VK Android SDK 1.x com.vk.sdk.VKCaptchaDialog: only the members this app calls.
// The VK API replacement (stubs.vkapi) never asks for a captcha, so show() only logs.
package com.vk.sdk;

import android.util.Log;

import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
	private final VKError captchaError;

	public VKCaptchaDialog(VKError captchaError) {
		this.captchaError = captchaError;
	}

	public void show() {
		Log.d("VKCaptchaDialog", "captcha not supported by the stand-in: " + captchaError);
	}
}
