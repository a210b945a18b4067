/*
 * Adapts a Kotlin lambda to Qiniu's UpCompletionHandler, passing the key, response info and JSON
 * response through unchanged when an upload finishes.
 */
package uts.sdk.modules.dsUploader

import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import org.json.JSONObject

open class MyCompletionHandler(private var callback: (key: String, info: ResponseInfo?, response: JSONObject?)->Unit): UpCompletionHandler {
	override fun complete(key: String, info: ResponseInfo?, response: JSONObject?) {
		callback(key, info, response)
	}
}
