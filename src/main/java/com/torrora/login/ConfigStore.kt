package com.torrora.login

import android.content.Context

/** The game's settings: the meta-data of its application in the manifest. */
object ConfigStore {
    /** "" when the setting is missing. */
    fun getString(context: Context, key: String): String =
        context.applicationContext.applicationInfo.metaData?.get(key)?.toString() ?: ""

    fun getBoolean(context: Context, key: String): Boolean = getString(context, key).toBoolean()
}
