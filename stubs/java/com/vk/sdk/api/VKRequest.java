// Stand-in for VK Android SDK 1.x com.vk.sdk.api.VKRequest: only the members this app calls.
// Requests are answered by the in-process VK API replacement (stubs.vkapi.VkApiReplacement) on
// the main thread, as the real SDK delivers its answers.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import stubs.vkapi.VkApiReplacement;

public class VKRequest {
	private final String methodName;
	private final VKParameters methodParameters;

	public VKRequest(String method, VKParameters parameters) {
		this.methodName = method;
		this.methodParameters = parameters != null ? parameters : new VKParameters();
	}

	public VKParameters getMethodParameters() {
		return methodParameters;
	}

	public void executeWithListener(final VKRequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject answer;
				try {
					answer = VkApiReplacement.getInstance().call(methodName, methodParameters);
				} catch (VkApiReplacement.ApiException e) {
					VKError error = new VKError(VKError.VK_API_ERROR);
					error.errorMessage = "API error";
					error.apiError = new VKError(e.code);
					error.apiError.errorMessage = e.getMessage();
					listener.onError(error);
					return;
				}
				VKResponse response = new VKResponse();
				response.json = answer;
				listener.onComplete(response);
			}
		});
	}

	public abstract static class VKRequestListener {
		public void onComplete(VKResponse response) {
		}

		public void onError(VKError error) {
		}

		public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
		}
	}
}
