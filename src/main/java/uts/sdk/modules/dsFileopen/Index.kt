/*
 * Reports whether FileOpenActivity resolves in the running app. It returns "yes", or a fixed
 * message when the activity is not registered or no activity context exists; the ByJs variant only
 * forwards.
 */
package uts.sdk.modules.dsFileopen

import android.content.Intent
import io.dcloud.uts.UTSAndroid

fun sayHelloFromJar (): String {
	// checks whether FileOpenActivity is registered in the running app
	try {
		val context = UTSAndroid.getUniActivity()!!
		val pm = context.packageManager
		val intentList = pm.queryIntentActivities(Intent(UTSAndroid.getUniActivity(), FileOpenActivity::class.java), 0)
		if (intentList.size == 0) throw Exception("")
	} catch(error: Exception) {
		return "需要在自定义基座运行"
	}

	return "yes"
}

fun sayHelloFromJarByJs(): String {
	return sayHelloFromJar()
}
