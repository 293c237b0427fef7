// A replacement of Anko's AnkoInternals (the library is not served): starts an activity with the
// given pairs as intent extras.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            @Suppress("UNCHECKED_CAST")
            when {
                value == null -> intent.putExtra(key, null as String?)
                value is Int -> intent.putExtra(key, value)
                value is Long -> intent.putExtra(key, value)
                value is Boolean -> intent.putExtra(key, value)
                value is Float -> intent.putExtra(key, value)
                value is Double -> intent.putExtra(key, value)
                value is String -> intent.putExtra(key, value)
                value is CharSequence -> intent.putExtra(key, value)
                value is Parcelable -> intent.putExtra(key, value)
                value is Collection<*> && value.all { it is Parcelable } ->
                    intent.putParcelableArrayListExtra(key, ArrayList(value as Collection<Parcelable>))
                value is Array<*> && value.isArrayOf<String>() -> intent.putExtra(key, value as Array<String>)
                value is Serializable -> intent.putExtra(key, value)
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
            }
        }
        ctx.startActivity(intent)
    }
}
