/*
 * Returns the device's ANDROID_ID from secure settings; getUUIDByJs only forwards to it.
 */
package uts.sdk.modules.xUuid

import android.provider.Settings

import io.dcloud.uts.UTSAndroid

public fun getUUID(): String {
	// Throws if no current activity is available.
	val uniActivity = UTSAndroid.getUniActivity()!!;
	//获得设备id
	val android_id = Settings.Secure.getString(
		uniActivity.getContentResolver(),
		Settings.Secure.ANDROID_ID
	)
	return android_id
}

public fun getUUIDByJs(): String {
	return getUUID()
}
