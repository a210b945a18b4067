/*
 * Stand-in for the uni-app runtime's WeChat login callback activity: WeChat sign-in is not rebuilt,
 * so the activity only logs the call and finishes.
 */
package io.dcloud.feature.oauth.weixin

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.console

open class AbsWXCallbackActivity : Activity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		console.log("WeChat login callback", javaClass.name)
		finish()
	}
}
