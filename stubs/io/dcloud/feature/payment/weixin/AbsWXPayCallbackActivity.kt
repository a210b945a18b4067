/*
 * Stand-in for the uni-app runtime's WeChat Pay callback activity: WeChat Pay is not rebuilt, so
 * the activity answers unpaid (RESULT_CANCELED) and finishes.
 */
package io.dcloud.feature.payment.weixin

import android.app.Activity
import android.os.Bundle
import io.dcloud.uts.console

open class AbsWXPayCallbackActivity : Activity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		console.log("WeChat Pay callback: unpaid", javaClass.name)
		setResult(RESULT_CANCELED)
		finish()
	}
}
