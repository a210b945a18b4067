/*
 * One-way cancel flag: cancel sets it for good, and @Volatile lets another thread's cancel reach
 * isCancelled.
 */
package uts.sdk.modules.dsUploader

import com.qiniu.android.storage.UpCancellationSignal

open class MyCancellationSignal : UpCancellationSignal {
	@Volatile
	private var cancelled: Boolean = false

	fun cancel() {
		cancelled = true
	}

	override fun isCancelled(): Boolean {
		return cancelled
	}
}
