/*
 * Stand-in for the uni-app runtime's io.dcloud.uts (not served by any registry): only the members
 * that the app's UTS modules call.
 */
package io.dcloud.uts

import android.app.Activity
import android.content.Context
import android.util.Log

object UTSAndroid {
	/** Set by the launcher activity io.dcloud.PandoraEntry while it exists. */
	internal var uniActivity: Activity? = null

	fun getUniActivity(): Activity? {
		return uniActivity
	}

	fun getAppContext(): Context? {
		return uniActivity?.application
	}
}

object console {
	fun log(vararg args: Any?) {
		Log.i("console", args.joinToString(" "))
	}

	fun error(vararg args: Any?) {
		Log.e("console", args.joinToString(" "))
	}
}

@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY, AnnotationTarget.VALUE_PARAMETER)
annotation class JsonNotNull

open class UTSObject

/** A page's JSON object: its keys and values. */
open class UTSJSONObject : LinkedHashMap<String, Any?>()

/** A page's function handed to a module; invoke calls it with the given arguments. */
open class UTSCallback(private val function: (List<Any?>) -> Unit) {
	var fnJS: Any? = null

	open fun invoke(vararg args: Any?) {
		function(args.toList())
	}
}

fun <T> _uA(vararg items: T): MutableList<T> {
	return items.toMutableList()
}

fun _uO(vararg entries: Pair<String, Any?>): UTSJSONObject {
	val json = UTSJSONObject()
	json.putAll(entries)
	return json
}
