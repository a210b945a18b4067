/*
 * Stand-in for the Qiniu Android SDK 8.x (not on Maven Central): a Java interface, as in the SDK, told
 * when an upload ends. The response body is null when the upload failed.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;
import org.json.JSONObject;

public interface UpCompletionHandler {
	void complete(String key, ResponseInfo info, JSONObject response);
}
