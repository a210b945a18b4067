/*
 * Mutable upload state, idle by default: not busy, progress 0 and an empty message.
 */
package uts.sdk.modules.dsUploader

open class UploadStatus {
	var busy: Boolean = false
	var progress: Int = 0
	var msg: String = ""
}
