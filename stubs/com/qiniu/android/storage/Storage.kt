/*
 * Stand-in for the Qiniu Android SDK 8.x (not on Maven Central) and the Qiniu cloud, which can't be
 * reached here. UploadManager.put really uploads: it copies the file in pieces of at most
 * putThreshold bytes into the bucket folder under Utils.sdkDirectory(), stored under its key. A failed
 * upload, like the SDK's, ends with no response body.
 */
package com.qiniu.android.storage

import com.qiniu.android.common.Zone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.utils.Utils
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

interface Recorder

/** Keeps resumable-upload records in a folder, which it creates. */
open class FileRecorder(directory: String) : Recorder {
	init {
		val folder = File(directory)
		if (!folder.isDirectory && !folder.mkdirs()) {
			throw IOException("can't create " + directory)
		}
	}
}

interface UpProgressHandler {
	fun progress(key: String, percent: Double)
}

interface UpCancellationSignal {
	fun isCancelled(): Boolean
}

open class UploadOptions(
	val params: Map<String, String>?,
	val mimeType: String?,
	val checkCrc: Boolean,
	val progressHandler: UpProgressHandler?,
	val cancellationSignal: UpCancellationSignal?
)

open class Configuration(val putThreshold: Int) {
	companion object {
		const val RESUME_UPLOAD_VERSION_V2 = 2
	}

	open class Builder {
		private var putThreshold = 4 * 1024 * 1024

		fun zone(zone: Zone): Builder {
			return this
		}

		fun putThreshold(putThreshold: Int): Builder {
			this.putThreshold = putThreshold
			return this
		}

		fun useConcurrentResumeUpload(useConcurrentResumeUpload: Boolean): Builder {
			return this
		}

		/**
		 * The recorder is ignored in this stub, so unlike the SDK an interrupted upload never
		 * resumes.
		 */
		fun recorder(recorder: Recorder?): Builder {
			return this
		}

		fun resumeUploadVersion(resumeUploadVersion: Int): Builder {
			return this
		}

		fun buildV2(): Configuration {
			return Configuration(putThreshold)
		}
	}
}

open class UploadManager(private val config: Configuration) {
	/**
	 * Copies on the calling thread and calls the handler there before returning, unlike the SDK,
	 * whose put returns at once and calls back on the main thread.
	 */
	fun put(filePath: String, key: String, token: String, completionHandler: UpCompletionHandler, options: UploadOptions?) {
		if (token.isEmpty()) {
			completionHandler.complete(key, ResponseInfo(401, "empty token"), null)
			return
		}
		val target = File(File(Utils.sdkDirectory(), "bucket"), key)
		val part = File(target.path + ".part")
		try {
			val source = File(filePath)
			val total = source.length()
			FileInputStream(source).use { input ->
				target.parentFile!!.mkdirs()
				FileOutputStream(part).use { output ->
					val piece = ByteArray(config.putThreshold)
					var done = 0L
					while (done < total) {
						if (options?.cancellationSignal?.isCancelled() == true) {
							throw IOException("cancelled")
						}
						val read = input.read(piece)
						if (read < 0) {
							break
						}
						output.write(piece, 0, read)
						done += read
						options?.progressHandler?.progress(key, done.toDouble() / total)
					}
				}
			}
			if (!part.renameTo(target)) {
				throw IOException("can't store " + key)
			}
		} catch (e: IOException) {
			part.delete()
			completionHandler.complete(key, ResponseInfo(400, e.message), null)
			return
		}
		completionHandler.complete(key, ResponseInfo(200, null), JSONObject().put("key", key))
	}
}
