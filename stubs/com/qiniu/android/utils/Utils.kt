/*
 * Stand-in for the Qiniu Android SDK 8.x (not on Maven Central): the SDK's own folder, which also
 * holds the bucket that the replacement uploads into.
 */
package com.qiniu.android.utils

object Utils {
	fun sdkDirectory(): String {
		return System.getProperty("java.io.tmpdir") + "/qiniu"
	}
}
