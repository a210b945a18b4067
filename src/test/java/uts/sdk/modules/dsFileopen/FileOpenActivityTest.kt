package uts.sdk.modules.dsFileopen

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import io.dcloud.PandoraEntry
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FileOpenActivityTest {
	/** Another app's provider: one row of the given columns, and the shared file's bytes. */
	class SharingProvider : ContentProvider() {
		/**
		 * Kept in the companion so a test can set the row and the file before Robolectric's
		 * instance answers; shared is lateinit, so opening a file before it is set throws.
		 */
		companion object {
			var row = mapOf<String, Any?>()
			lateinit var shared: File
		}

		override fun onCreate() = true
		override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor {
			// The columns are the map's keys and the single row its values, so a test decides
			// which of _display_name and _data exist at all.
			val cursor = MatrixCursor(row.keys.toTypedArray())
			cursor.addRow(row.values.toTypedArray())
			return cursor
		}
		/**
		 * Every uri opens the same file read-only; the uri itself is ignored.
		 */
		override fun openFile(uri: Uri, mode: String) = ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY)
		override fun getType(uri: Uri): String? = null
		override fun insert(uri: Uri, values: ContentValues?): Uri? = null
		override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
		override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
	}

	/** Starts the activity that the app's PackageManager resolves the intent to; returns what it started. */
	private fun deliver(intent: Intent): Intent? {
		val app = RuntimeEnvironment.getApplication()
		val info = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
		// The manifest must route this intent to FileOpenActivity, or the test fails here rather
		// than on a later check.
		assertEquals(FileOpenActivity::class.java.name, info.name)
		val activity = Robolectric.buildActivity(FileOpenActivity::class.java, intent.setClassName(app, info.name)).setup().get()
		// FileOpenActivity must finish whether it forwarded anything or not.
		assertTrue(activity.isFinishing)
		val started = shadowOf(activity).nextStartedActivity
		// null means nothing was started, which the tests assert for refused input.
		if (started != null) {
			assertEquals(PandoraEntry::class.java.name, started.component!!.className)
			assertEquals("Quickview3DReceive", started.getStringExtra("Quickview3DReceive"))
		}
		return started
	}

	private fun sendText(text: String) = deliver(Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text))

	private fun shareFromProvider(row: Map<String, Any?>): Intent? {
		SharingProvider.row = row
		// This authority is the one the provider is registered under in the test below; before
		// that registration no provider answers it.
		val uri = Uri.parse("content://other.app.files/shared/1")
		return deliver(Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri))
	}

	@Test
	fun registrationCheckAnswersYesOnlyWithTheUniActivity() {
		// The answer is yes only while PandoraEntry exists: its onCreate sets UTSAndroid's uni
		// activity and its onDestroy clears it, so after destroy the other message comes back.
		val pandora = Robolectric.buildActivity(PandoraEntry::class.java).setup()
		assertEquals("yes", sayHelloFromJarByJs())
		pandora.destroy()
		assertEquals("需要在自定义基座运行", sayHelloFromJarByJs())
	}

	@Test
	fun sharedTextArrivesAsTextAndEmptyTextStartsNothing() {
		assertEquals("hello 3D", sendText("hello 3D")!!.getStringExtra("text"))
		// Empty text is not forwarded, so deliver returns null.
		assertNull(sendText(""))
	}

	@Test
	fun openedFileArrivesAsItsPath() {
		val opened = deliver(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("file:///sdcard/Download/a.stl"), "model/stl"))
		assertEquals("/sdcard/Download/a.stl", opened!!.getStringExtra("filePath"))
	}

	@Test
	fun providerFileIsCopiedByDisplayNameOrHandedOnByPath() {
		val bytes = "solid cube".toByteArray()
		SharingProvider.shared = File.createTempFile("shared", ".stl")
		SharingProvider.shared.writeBytes(bytes)
		// Registered after shared is written, since openFile reads that file on each share.
		Robolectric.buildContentProvider(SharingProvider::class.java).create("other.app.files")

		// With only _display_name, the bytes are copied into the app's external cache under that
		// name, and the copy's path is forwarded.
		val copied = shareFromProvider(mapOf("_display_name" to "cube.stl"))!!.getStringExtra("filePath")!!
		assertEquals(File(RuntimeEnvironment.getApplication().externalCacheDir, "cube.stl").path, copied)
		assertArrayEquals(bytes, File(copied).readBytes())

		// A display name of ".." is refused and nothing starts.
		assertNull(shareFromProvider(mapOf("_display_name" to "..")))
		// With a _data column the path is handed on as given instead of copying.
		assertEquals("/sdcard/cube.stl", shareFromProvider(mapOf("_data" to "/sdcard/cube.stl", "_display_name" to "cube.stl"))!!.getStringExtra("filePath"))
	}
}
