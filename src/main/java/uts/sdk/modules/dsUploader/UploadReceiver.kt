/*
 * Tracks upload state from UPLOAD_CHANGED broadcasts and forwards each event type to a replaceable
 * callback. The state lives in the companion object, so getStatus and startUpload read the same
 * UploadStatus that any receiver instance writes. registerReceiver registers at most one instance
 * per process, guarded by isRegistered.
 */
package uts.sdk.modules.dsUploader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import io.dcloud.uts.console

//BroadcastReceiver
open class UploadReceiver: BroadcastReceiver() {

	override fun onReceive(context: Context, intent: Intent) {
		val action = intent.action;

		if (ACTION_UPLOAD_CHANGED == action) {
			// A matching broadcast without UPLOAD_TYPE throws here. Unknown types leave the status
			// unchanged but are still passed to the callback.
			val uploadType = intent.getStringExtra("UPLOAD_TYPE")!!
			
			console.log("onReceive1", action, uploadType)
			
			when(uploadType) {
				"START" -> {
					status.busy = true
					status.progress = 0
					status.msg = ""
				}
				"PROGRESS" -> {
					status.busy = true
					// A missing UPLOAD_PROGRESS extra sets progress to -1 rather than keeping the
					// previous value.
					status.progress = intent.getIntExtra("UPLOAD_PROGRESS", -1)
					status.msg = ""
				}
				"COMPLETE" -> {
					status.busy = false
					status.progress = 0
					status.msg = ""
				}
				"ERROR" -> {
					status.busy = false
					status.progress = 0
					status.msg = "error"
				}
				"CANCEL" -> {
					status.busy = false
					status.progress = 0
					status.msg = ""
				}
			}
			
			onUploadStatusChanged(uploadType)
		}
	}

	companion object {
		var status: UploadStatus = UploadStatus();

		val ACTION_UPLOAD_CHANGED: String = "UPLOAD_CHANGED";

		/**
		 * Until setOnUploadCallback replaces it, the default callback only logs each event type.
		 */
		var onUploadStatusChanged: (uploadType: String) -> Unit =  {
			uploadType: String -> console.log("initial uploadStatusChanged callback called", uploadType)
		}

		/**
		 * Set after the first registration and never reset, so later calls do nothing, even with
		 * another context.
		 */
		var isRegistered: Boolean = false;

		fun registerReceiver(context: Context) {
			if (isRegistered) {
				console.log("UploadReceiver already registered...")
				return
			}

			val filter = IntentFilter();
			filter.addAction(ACTION_UPLOAD_CHANGED);
			// Not exported: only this app's own broadcasts may change the upload status.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(UploadReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				// Before Android 13, senders must hold the permission built from the package name
				// plus ".permission.UPLOAD_CHANGED".
				context.registerReceiver(UploadReceiver(), filter, context.packageName + ".permission.UPLOAD_CHANGED", null);
			}

			isRegistered = true;
			console.log("UploadReceiver initialized...")
		}

		fun setOnUploadCallback(callback: (uploadType: String) -> Unit) {
			onUploadStatusChanged = callback
		}
	}
}
