/*
 * Checks that getUUIDByJs returns the device's ANDROID_ID. The id is written to Robolectric's
 * secure settings before PandoraEntry starts, so the module reads that value.
 */
package uts.sdk.modules.xUuid

import android.provider.Settings
import io.dcloud.PandoraEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class IndexTest {
	@Test
	fun uuidIsTheDevicesAndroidId() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c")
		Robolectric.buildActivity(PandoraEntry::class.java).setup()
		assertEquals("9774d56d682e549c", getUUIDByJs())
	}
}
