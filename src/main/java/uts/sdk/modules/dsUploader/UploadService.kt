/*
 * A foreground service that takes upload or cancel requests as intents, uploads a file to cloud
 * storage in chunks on a worker thread, and reports status through a progress notification and
 * broadcasts to UploadReceiver. onCreate registers the notification channel, and onStartCommand
 * reads the extras, shows a 0% foreground notification, then starts a thread running uploadFile2.
 * The progress handler redraws the notification and broadcasts PROGRESS. The completion handler
 * broadcasts COMPLETE or ERROR and stops the service. Cancellation goes through the shared
 * cancelSignal field.
 */
package uts.sdk.modules.dsUploader

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.qiniu.android.common.FixedZone
import com.qiniu.android.common.Zone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.FileRecorder
import com.qiniu.android.storage.Recorder
import com.qiniu.android.storage.UploadManager
import com.qiniu.android.storage.UploadOptions
import com.qiniu.android.utils.Utils

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

import java.io.IOException

/**
 * Uploader Service
 */
public class UploadService : Service() {
	/**
	 * Intent keys shared with callers; updateProgress reposts under NOTIFICATION_ID so each update
	 * replaces the foreground notification.
	 */
	companion object {

		/**
		 * 开始上传
		 */
		public var ACTION_UPLOAD: String = "UPLOAD_ACTION"

		/**
		 * 取消上传
		 */
		public var ACTION_CANCEL: String = "CANCEL_ACTION"

		/**
		 * 文件Uri
		 */
		public var EXTRA_FILE_URI: String = "FILE_URI"

		/**
		 * 存储空间中的文件的名字
		 */
		public var EXTRA_FILE_NAME: String = "FILE_NAME"

		/**
		 * 上传token
		 */
		public var EXTRA_UPLOAD_TOKEN: String = "UPLOAD_TOKEN"

		/**
		 * 通知渠道ID
		 */
		public var CHANNEL_ID: String = "upload_channel"

		/**
		 * 通知ID
		 */
		public var NOTIFICATION_ID: Int = 1
	}

	/**
	 * Volatile because the main thread calls cancel() on it while the upload thread replaces it in
	 * uploadFile2.
	 */
	@Volatile
	private var cancelSignal: MyCancellationSignal = MyCancellationSignal()

	override fun onCreate() {
		super.onCreate()
		// On Android O and later, the channel has to exist before startForeground posts a
		// notification on it.
		createNotificationChannel()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		if (ACTION_UPLOAD == intent?.getAction()) {
			val fileUriString = intent.getStringExtra(EXTRA_FILE_URI)
			val fileName = intent.getStringExtra(EXTRA_FILE_NAME)
			val uploadToken = intent.getStringExtra(EXTRA_UPLOAD_TOKEN)
			console.log("Uploader service called!1", fileUriString, fileName, uploadToken)

			// With a missing extra nothing starts, but START_STICKY still asks the system to
			// recreate the service if it is killed.
			if (fileUriString == null || fileName == null || uploadToken == null) {
				return START_STICKY
			}

			// 启动前台服务并显示初始通知
			val notification = createNotification(0, fileName)

			// If it throws, the upload thread still starts, but the service runs without
			// foreground status.
			try {	// startForeground 可能抛出异常，使用 try-catch 兜底一下
				startForeground(NOTIFICATION_ID, notification)
			} catch (e: Throwable) {
				console.error("startForeground crash", e)
			}

			// 开始上传文件
			Thread { uploadFile2(fileUriString, fileName, uploadToken) }.start()
		} else if (ACTION_CANCEL == intent?.getAction()) {
			// 取消上传
			cancelSignal.cancel()
			// The explicit class name sends the broadcast straight to this app's UploadReceiver.
			val intent = Intent()
			intent.setClassName(getPackageName(), "uts.sdk.modules.dsUploader.UploadReceiver")
			intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED)
			// CANCEL is reported as soon as cancel() is called, without waiting for the upload
			// thread to stop.
			intent.putExtra("UPLOAD_TYPE", "CANCEL")
			sendBroadcast(intent)
		}
		return START_STICKY
	}

	/**
	 * Simulated upload of ten 2-second steps that report progress 10, 20, … 100, so a full run
	 * takes about 20 s.
	 */
	private fun uploadFile(uri: Uri) {
		// 模拟文件上传逻辑
		// 更新进度...
		// 完成后发送通知
		try {
			console.log("uploadFile called")
			// 通知 开始上传
			val intent = Intent(UploadReceiver.ACTION_UPLOAD_CHANGED)
			intent.putExtra("UPLOAD_TYPE", "START")
			sendBroadcast(intent)

			for (i in 1..10 step 1) {
				Thread.sleep(2000)
				val progress = i * 10
				console.log("uploadFile...", progress)
				// 更新文件上传进度通知
				updateProgress(progress, "文件")

				// 通知 上传进度
				val intent = Intent(UploadReceiver.ACTION_UPLOAD_CHANGED)
				intent.putExtra("UPLOAD_TYPE", "PROGRESS")
				intent.putExtra("UPLOAD_PROGRESS", progress)
				sendBroadcast(intent)
			}

			// 通知 上传完成
			val intent2 = Intent(UploadReceiver.ACTION_UPLOAD_CHANGED)
			intent2.putExtra("UPLOAD_TYPE", "COMPLETE")
			sendBroadcast(intent2)

		} catch (e: Exception) {
			e.printStackTrace()
		}

		// Runs after success or an exception, removing the notification and ending the service.
		stopForeground(true)
		stopSelf()
	}

	/**
	 * 文件分片上传
	 */
	private fun uploadFile2(fileUriString: String, fileName: String, uploadToken: String) {
		console.log("uploadFile2 called ")
		var recorder: Recorder? = null
		try {
			// If the recorder directory cannot be created, recorder stays null and the upload runs
			// with no resume records.
			recorder = FileRecorder(Utils.sdkDirectory() + "/recorder")
		} catch (e: IOException) {
			e.printStackTrace()
		}

		val zone: Zone = FixedZone.createWithRegionId("z2")
		// Files above 4 × 1024 × 1024 = 4,194,304 bytes use concurrent v2 resumable chunk upload;
		// smaller ones go in a single request.
		val config: Configuration = Configuration.Builder()
			.zone(zone)
			.putThreshold(4 * 1024 * 1024) // 分片上传阈值
			.useConcurrentResumeUpload(true)
			.recorder(recorder)
			.resumeUploadVersion(Configuration.RESUME_UPLOAD_VERSION_V2)
			.buildV2()
		val uploadManager = UploadManager(config)

		val progressHandler = MyProgressHandler(fun(key, percent): Unit {
			console.log("MyProgressHandler:", key, percent)

			// percent is a fraction, and toInt truncates, so 0.374 becomes 37.
			val progress: Int = (percent * 100).toInt()
			// 更新文件上传进度通知
			updateProgress(progress, fileName)

			// 通知 上传进度
			val intent = Intent()
			intent.setClassName(getPackageName(), "uts.sdk.modules.dsUploader.UploadReceiver")
			intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED)
			intent.putExtra("UPLOAD_TYPE", "PROGRESS")
			intent.putExtra("UPLOAD_PROGRESS", progress)
			sendBroadcast(intent)
		})

		// Each upload gets a fresh signal so an earlier cancel does not stop it; it is stored
		// before put so ACTION_CANCEL reaches this run.
		cancelSignal = MyCancellationSignal()
		val options = UploadOptions(null, null, false, progressHandler, cancelSignal)

		uploadManager.put(fileUriString, fileName, uploadToken, MyCompletionHandler(fun (key, info, response) {
			console.log("Upload Complete!")
			// Only a non-null, OK info counts as COMPLETE; every other outcome is broadcast as
			// ERROR.
			if (info != null && info.isOK()) {
				val intent = Intent()
				intent.setClassName(getPackageName(), "uts.sdk.modules.dsUploader.UploadReceiver")
				intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED)
				intent.putExtra("UPLOAD_TYPE", "COMPLETE")
				sendBroadcast(intent)
			} else {
				val intent = Intent()
				intent.setClassName(getPackageName(), "uts.sdk.modules.dsUploader.UploadReceiver")
				intent.setAction(UploadReceiver.ACTION_UPLOAD_CHANGED)
				intent.putExtra("UPLOAD_TYPE", "ERROR")
				sendBroadcast(intent)
				console.log("Upload Failed")
			}

			stopForeground(true)
			stopSelf()
		}), options)
	}

	private fun updateProgress(progress: Int, fileName: String) {
		val notification = createNotification(progress, fileName)
		// Uses the app context, not the service; !! throws if no context is set.
		val context = UTSAndroid.getAppContext()!!
		val notificationManager =
			context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		notificationManager.notify(NOTIFICATION_ID, notification)
	}

	private fun createNotification(progress: Int, fileName: String): Notification {
		// On Android O and later this channel id is replaced by CHANNEL_ID below.
		val builder = NotificationCompat.Builder(this, "uts-ds-uploader")
		builder.setContentTitle("正在上传文件:" + fileName)
			.setContentText("进度: $progress%")
			.setSmallIcon(android.R.drawable.stat_sys_upload)
			.setProgress(100, progress, false)
			.setWhen(System.currentTimeMillis())
			.setPriority(3)
			.setOngoing(true)
			.setDefaults(NotificationCompat.DEFAULT_ALL)
			.setOnlyAlertOnce(true)
		console.log("createNotification 1 ----")

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			builder.setChannelId(CHANNEL_ID)
		}

		// A null content intent means tapping the notification does nothing.
		builder.setContentIntent(null)

		console.log("createNotification 2 ----")

		return builder.build()
	}

	private fun createNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val channel = NotificationChannel(
				CHANNEL_ID, "上传通知",
				NotificationManager.IMPORTANCE_LOW
			)
			val context = UTSAndroid.getAppContext()!!
			val notificationManager =
				context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
			notificationManager.createNotificationChannel(channel)
		}
	}

	override fun onBind(intent: Intent): IBinder? {
		// Only started through intents; binding is not supported.
		return null
	}
}
