/*
 * Order matters here. The device id is set and the launcher started before anything else, and each
 * share is resolved through the manifest like a real one. Robolectric only records a started
 * service, so the upload service is built and started by hand with the recorded intent. Events
 * reach the page callback only while the main looper is idled, so the test pumps it until COMPLETE
 * or ERROR arrives or a minute passes. Nothing is asserted: each step prints its result, and the
 * last line shows where the upload landed.
 */
package plus.H51F09683

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import com.qiniu.android.utils.Utils
import io.dcloud.uts.UTSCallback
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.dsFileopen.sayHelloFromJarByJs
import uts.sdk.modules.dsUploader.FileObjJSONObject
import uts.sdk.modules.dsUploader.UploadService
import uts.sdk.modules.dsUploader.getStatusByJs
import uts.sdk.modules.dsUploader.initReceiverByJs
import uts.sdk.modules.dsUploader.setReceiverCallbackByJs
import uts.sdk.modules.dsUploader.startUploadByJs
import uts.sdk.modules.xUuid.getUUIDByJs
import java.io.File

/**
 * The host's part, run by `mvn -B test -Dtest=HostExample -Dfile=PATH -Dtext=TEXT -Dtoken=TOKEN`:
 * Android (Robolectric) and the uni-app runtime start the app, another app shares to it, and a
 * page calls the modules.
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
	private val app = RuntimeEnvironment.getApplication()

	/** Shares as another app does: the app's PackageManager picks the activity. */
	private fun share(intent: Intent) {
		// resolveActivity gives null when no manifest entry takes the intent, and !! then stops
		// the run; the intent is then made explicit for the chosen class so buildActivity starts
		// exactly that one.
		val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
		intent.setClassName(app, info.name)
		val activity = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, intent).setup().get()
		// Robolectric records the activity the share handler starts instead of running it, so its
		// extras are read off the shadow; handed is null when nothing was started, hence the safe
		// calls.
		val handed = shadowOf(activity).nextStartedActivity
		println("shared to " + info.name + "; PandoraEntry was handed: " + handed?.extras?.keySet()?.associateWith { handed.extras!!.get(it) })
	}

	@Test
	fun run() {
		// Without -Dfile this is README.md in the working directory; absoluteFile gives
		// Uri.fromFile and the upload a full path.
		val file = File(System.getProperty("file", "README.md")).absoluteFile
		val fileName = file.name
		// A fixed ANDROID_ID, so getUUIDByJs prints a known device id.
		Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "host-example-device")
		val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		// Launches the app as the home screen would, through its manifest's launcher activity,
		// before anything is shared to it.
		Robolectric.buildActivity(Class.forName(launcher.component!!.className) as Class<Activity>, launcher).setup()

		share(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, System.getProperty("text", "hello")))
		share(Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)))

		println("getUUIDByJs: " + getUUIDByJs())
		println("sayHelloFromJarByJs: " + sayHelloFromJarByJs())
		initReceiverByJs()
		val events = mutableListOf<Any?>()
		// Each broadcast arrives as one list of arguments; addAll flattens them so the loop below
		// can look for the event names directly.
		setReceiverCallbackByJs(UTSCallback { println("event: " + it); events.addAll(it) })
		val fileObj = FileObjJSONObject()
		fileObj.token = System.getProperty("token", "token")
		fileObj.filePath = file.path
		fileObj.fileName = fileName
		println("startUploadByJs: " + startUploadByJs(fileObj))
		// startUploadByJs only asks Android to start UploadService; the recorded intent is taken
		// here and the service is created and started with it as start id 1.
		val started = shadowOf(app).nextStartedService
		Robolectric.buildService(UploadService::class.java, started).create().startCommand(0, 1)
		// 60000 ms, one minute, bounds the wait; broadcasts from the upload thread are delivered
		// only when the main looper is idled, so each pass sleeps briefly and idles it.
		val deadline = System.currentTimeMillis() + 60000
		while (!events.contains("COMPLETE") && !events.contains("ERROR") && System.currentTimeMillis() < deadline) {
			Thread.sleep(10)
			shadowOf(Looper.getMainLooper()).idle()
		}
		println("getStatusByJs: " + getStatusByJs())
		// The stub UploadManager keeps each upload in bucket/ under Utils.sdkDirectory(), named by
		// its key, and the key here is the file name.
		println("stored at: " + File(Utils.sdkDirectory(), "bucket/" + fileName))
	}
}
