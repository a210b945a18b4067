/*
 * Stand-in for the Qiniu Android SDK 8.x (not on Maven Central): the outcome of an upload.
 */
package com.qiniu.android.http

open class ResponseInfo(val statusCode: Int, val error: String?) {
	fun isOK(): Boolean {
		return statusCode == 200
	}
}
