/*
 * Stand-in for the uni-app runtime's launcher activity, which runs the app's pages. While it
 * exists it is the uni activity that UTSAndroid hands out.
 */
package io.dcloud

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

open class PandoraEntry : Activity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		UTSAndroid.uniActivity = this
		console.log("PandoraEntry started with", intent.extras)
	}

	override fun onDestroy() {
		if (UTSAndroid.uniActivity === this) {
			UTSAndroid.uniActivity = null
		}
		super.onDestroy()
	}
}
