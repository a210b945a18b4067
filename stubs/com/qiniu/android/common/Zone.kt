/*
 * Stand-in for the Qiniu Android SDK 8.x (not on Maven Central) and its cloud: the region an upload
 * goes to. The replacement stores every upload on this machine, so the region only names itself.
 */
package com.qiniu.android.common

open class Zone

open class FixedZone(val regionId: String) : Zone() {
	companion object {
		fun createWithRegionId(regionId: String): FixedZone {
			return FixedZone(regionId)
		}
	}
}
