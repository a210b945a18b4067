/*
 * Adapts a Kotlin lambda to Qiniu's UpProgressHandler, forwarding each key and percent unchanged.
 */
package uts.sdk.modules.dsUploader

import com.qiniu.android.storage.UpProgressHandler

open class MyProgressHandler(private var callback: (key: String, percent: Double) -> Unit) : UpProgressHandler {
	override fun progress(key: String, percent: Double) {
		callback(key, percent)
	}
}
