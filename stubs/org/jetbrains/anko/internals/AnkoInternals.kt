// A replacement of Anko's AnkoInternals (the library is not served): starts an activity with the
// given pairs as intent extras (the types the app passes: Int, Boolean, Parcelable and collections
// of Parcelables).
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable

object AnkoInternals {

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(ctx, activity)
        for ((key, value) in params) {
            @Suppress("UNCHECKED_CAST")
            when {
                value is Int -> intent.putExtra(key, value)
                value is Boolean -> intent.putExtra(key, value)
                value is Parcelable -> intent.putExtra(key, value)
                value is Collection<*> && value.all { it is Parcelable } ->
                    intent.putParcelableArrayListExtra(key, ArrayList(value as Collection<Parcelable>))
                else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value?.javaClass?.name}")
            }
        }
        ctx.startActivity(intent)
    }
}
