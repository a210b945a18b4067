/*
 * Entry points for starting, cancelling and watching uploads run by UploadService. Start and
 * cancel are sent as intents with UPLOAD_ACTION or CANCEL_ACTION. Progress comes back as
 * broadcasts to UploadReceiver, whose shared static status getStatus reads and whose callback
 * setReceiverCallback replaces. initReceiver must run before any events are seen, and the ByJs
 * functions adapt JS-side objects and callbacks to the Kotlin ones.
 */
package uts.sdk.modules.dsUploader

import android.content.Intent
import android.os.Build
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO
import io.dcloud.uts.console

fun initReceiver() {
	val context = UTSAndroid.getAppContext()
	if(context != null) {
		UploadReceiver.registerReceiver(context)
	}
}

fun getStatus(): UTSJSONObject {
	return _uO(
		"busy" to UploadReceiver.status.busy,
		"progress" to UploadReceiver.status.progress,
		"msg" to UploadReceiver.status.msg
	)
}

fun setReceiverCallback(cb: (type: String) -> Unit) {
	UploadReceiver.setOnUploadCallback(cb)
}

fun cancelUpload() {
	if (UTSAndroid.getAppContext() != null) {
		val intent = Intent(UTSAndroid.getUniActivity(), UploadService::class.java)
		intent.action = "CANCEL_ACTION"
		UTSAndroid.getAppContext()!!.startService(intent)
	}
}

fun startUpload(fileObj: FileObj): Boolean {
	
	// A new upload is refused while busy; busy clears only when the receiver sees COMPLETE, ERROR
	// or CANCEL.
	if(UploadReceiver.status.busy != false ) {
		return false
	}

	if (UTSAndroid.getAppContext() != null) {
		val intent = Intent(UTSAndroid.getUniActivity(), UploadService::class.java)
		intent.action = "UPLOAD_ACTION"
		intent.putExtra("FILE_URI", fileObj.filePath)
		intent.putExtra("FILE_NAME", fileObj.fileName)
		intent.putExtra("UPLOAD_TOKEN", fileObj.token)
		
		// From Android O on, starting the service uses startForegroundService, which obliges the
		// service to call startForeground shortly after.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			console.log("startForegroundService1---------")
			UTSAndroid.getAppContext()!!.startForegroundService(intent)
		} else {
			console.log("startService1---------")
			UTSAndroid.getAppContext()!!.startService(intent)
		}
		// Busy from the start, so a second start before the first progress event is refused.
		UploadReceiver.status.busy = true
	}
	
	// Returns true even when the app context is null and no service was started.
	return true
}

fun initReceiverByJs() {
	initReceiver()
}

fun getStatusByJs(): UTSJSONObject {
	return getStatus()
}

fun setReceiverCallbackByJs(cb: UTSCallback) {
    // reuse the wrapper stored on the callback, creating it on first use
    if (cb.fnJS == null) {
        cb.fnJS = fun(actionType: String) {
            cb.invoke(actionType)
        }
    }
    // Registering the same callback again passes the same stored wrapper.
    val fn:((type: String) -> Unit) = cb.fnJS as (type: String) -> Unit
    setReceiverCallback(fn)
}

fun cancelUploadByJs() {
	cancelUpload()
}

fun startUploadByJs(fileObj: FileObjJSONObject): Boolean {
    return startUpload(FileObj(fileObj.token, fileObj.filePath, fileObj.fileName))
}
