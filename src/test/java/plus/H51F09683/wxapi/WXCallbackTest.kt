/*
 * Checks that the WeChat callback activities resolve under the exact class names built from the
 * app's package and wxapi, and that each one finishes at once; the pay callback must also answer
 * RESULT_CANCELED.
 */
package plus.H51F09683.wxapi

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXCallbackTest {
	/** Starts the activity that WeChat names, as the app's PackageManager resolves it. */
	private fun <T : Activity> callBack(activityClass: Class<T>): T {
		val intent = Intent().setClassName("plus.H51F09683", "plus.H51F09683.wxapi." + activityClass.simpleName)
		val info = RuntimeEnvironment.getApplication().packageManager.resolveActivity(intent, 0)!!.activityInfo
		// Must be exported, or an app outside this one could not start it.
		assertTrue(info.exported)
		// The resolved class must be the given one, so the manifest entry points at it and not at
		// some other activity.
		assertEquals(activityClass.name, info.name)
		val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
		assertTrue(activity.isFinishing)
		return activity
	}

	@Test
	fun weChatLoginAndPayReachTheirCallbacks() {
		callBack(WXEntryActivity::class.java)
		assertEquals(Activity.RESULT_CANCELED, shadowOf(callBack(WXPayEntryActivity::class.java)).resultCode)
	}
}
