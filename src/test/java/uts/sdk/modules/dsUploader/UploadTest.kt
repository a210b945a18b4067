/*
 * Drives the upload module as a page would. Before each test PandoraEntry starts and the receiver
 * and its callback are registered; a test then calls startUploadByJs, runs the UploadService that
 * call asked Android to start, and idles the main looper until the receiver reports an event.
 * Uploads go through the stub UploadManager, which copies into bucket/key under
 * Utils.sdkDirectory(), so success and failure are checked on disk. The cancel test blocks the
 * upload thread inside Robolectric's log stream to make the busy state observable.
 */
package uts.sdk.modules.dsUploader

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.qiniu.android.utils.Utils
import io.dcloud.PandoraEntry
import io.dcloud.uts.UTSCallback
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.io.PrintStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class UploadTest {
	private val events = mutableListOf<Any?>()
	/**
	 * nanoTime gives each test its own key and stored file, so a file left by another run can't
	 * satisfy the checks.
	 */
	private val key = "upload-" + System.nanoTime()
	private val stored = File(Utils.sdkDirectory(), "bucket/" + key)

	@Before
	fun startPage() {
		// Started first so UTSAndroid has a uni activity, from which its app context comes.
		Robolectric.buildActivity(PandoraEntry::class.java).setup()
		initReceiverByJs()
		setReceiverCallbackByJs(UTSCallback { events.addAll(it) })
	}

	private fun startUpload(filePath: String): Boolean {
		val fileObj = FileObjJSONObject()
		fileObj.token = "token"
		fileObj.filePath = filePath
		fileObj.fileName = key
		return startUploadByJs(fileObj)
	}

	/** Runs the service that the last call started, as Android would. */
	private fun runStartedService(service: ServiceController<UploadService>? = null): ServiceController<UploadService> {
		// Robolectric records startService calls instead of running them; this takes the next
		// recorded intent.
		val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService
		if (service != null) {
			// A second start goes to the already created service as start id 2, as Android would
			// deliver it.
			return service.withIntent(intent).startCommand(0, 2)
		}
		return Robolectric.buildService(UploadService::class.java, intent).create().startCommand(0, 1)
	}

	/** Delivers broadcasts until the page has got the event; the wait is only a bound for a broken upload. */
	private fun awaitEvent(type: String) {
		// 30000 ms; once that passes, the assertion fails the test and lists the events seen so
		// far.
		val deadline = System.currentTimeMillis() + 30000
		while (!events.contains(type)) {
			assertTrue("no " + type + " in " + events, System.currentTimeMillis() < deadline)
			Thread.sleep(10)
			// Broadcasts sent from the upload thread wait on the main looper and reach the
			// receiver only when it is idled.
			shadowOf(Looper.getMainLooper()).idle()
		}
	}

	private fun fileOf(size: Int): Pair<File, ByteArray> {
		val file = File.createTempFile("upload", ".bin")
		file.deleteOnExit()
		val bytes = Random.nextBytes(size)
		file.writeBytes(bytes)
		return Pair(file, bytes)
	}

	@Test
	fun uploadStoresTheFileUnderItsKeyAndReportsProgress() {
		// 5 MiB of random bytes, so the byte-for-byte compare below proves the stored copy.
		val (file, bytes) = fileOf(5 * 1024 * 1024)
		assertTrue(startUpload(file.path))
		runStartedService()
		awaitEvent("COMPLETE")
		assertArrayEquals(bytes, stored.readBytes())
		// PROGRESS must come before COMPLETE; indexOf gives -1 when it is absent, which falls
		// outside the range.
		assertTrue(events.indexOf("PROGRESS") in 0 until events.indexOf("COMPLETE"))
		// Once complete, the status is back to idle.
		assertEquals(mapOf("busy" to false, "progress" to 0, "msg" to ""), getStatusByJs())
	}

	@Test
	fun uploadOfAMissingFileEndsInError() {
		assertTrue(startUpload("/no/such/file"))
		runStartedService()
		awaitEvent("ERROR")
		assertEquals("error", getStatusByJs()["msg"])
		assertFalse(stored.exists())
	}

	@Test
	fun receiverTakesOnlyTheAppsOwnBroadcasts() {
		// Reset so initReceiverByJs registers again although startPage already did, and the newest
		// registration can be inspected.
		UploadReceiver.isRegistered = false
		initReceiverByJs()
		val registered = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers.last { it.broadcastReceiver is UploadReceiver }
		// Only the RECEIVER_NOT_EXPORTED bit is compared, so other flags don't matter.
		assertEquals(Context.RECEIVER_NOT_EXPORTED, registered.flags and Context.RECEIVER_NOT_EXPORTED)
	}

	@Test
	fun stickyRestartWithoutIntentStartsNothing() {
		val service: Service = Robolectric.buildService(UploadService::class.java).create().get()
		// A sticky restart passes a null intent; the service must still answer START_STICKY and
		// must not go to the foreground.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
		assertNull(shadowOf(service).lastForegroundNotification)
	}

	@Test
	fun cancelStopsTheBusyUploadAndStoresNothing() {
		// The upload thread is held in its second progress log line, after the first piece's
		// PROGRESS, until the page has tried a second start and cancelled.
		val held = CountDownLatch(1)
		val release = CountDownLatch(1)
		var progressLines = 0
		// Every log line is swallowed; the second MyProgressHandler line signals held and blocks
		// the writing thread for at most 30 s.
		ShadowLog.stream = object : PrintStream(System.out) {
			override fun println(line: String?) {
				if (line != null && line.contains("MyProgressHandler:") && ++progressLines == 2) {
					held.countDown()
					release.await(30, TimeUnit.SECONDS)
				}
			}
		}
		try {
			val (file, _) = fileOf(9 * 1024 * 1024)
			assertTrue(startUpload(file.path))
			// A second start before the service has run is refused.
			assertFalse(startUpload(file.path))
			val service = runStartedService()
			assertTrue(held.await(30, TimeUnit.SECONDS))
			val notification = shadowOf(service.get()).lastForegroundNotification
			// The service runs in the foreground with the upload's key in its notification title.
			assertEquals("正在上传文件:" + key, notification.extras.getString("android.title"))
			awaitEvent("PROGRESS")
			assertEquals(true, getStatusByJs()["busy"])
			assertFalse(startUpload(file.path))
			// The refused start asked Android for no service.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedService)

			// The cancel call asks for the service again, and that recorded intent goes to the
			// running service.
			cancelUploadByJs()
			runStartedService(service)
			// The upload thread is let go only after the cancel, so it sees the signal before its
			// next piece and stores nothing.
			release.countDown()
			// Both events are expected: the cancelled put ends as a failed upload.
			awaitEvent("CANCEL")
			awaitEvent("ERROR")
			assertFalse(stored.exists())
		} finally {
			// Released again in case an assertion failed while the thread was held, so it isn't
			// left blocked; the log stream is then restored.
			release.countDown()
			ShadowLog.stream = null
		}
	}
}
