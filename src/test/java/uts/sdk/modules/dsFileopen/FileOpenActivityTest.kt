package uts.sdk.modules.dsFileopen

import io.dcloud.PandoraEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileOpenActivityTest {
	@Test
	fun registrationCheckAnswersYesOnlyWithTheUniActivity() {
		val pandora = Robolectric.buildActivity(PandoraEntry::class.java).setup()
		assertEquals("yes", sayHelloFromJarByJs())
		pandora.destroy()
		assertEquals("需要在自定义基座运行", sayHelloFromJarByJs())
	}
}
