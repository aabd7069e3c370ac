package com.torrora.login

import android.content.Context

object ResourceHelper {
    /** 0 when the game has no such resource. */
    fun getResourceId(context: Context, type: String, name: String) =
        context.resources.getIdentifier(name, type, context.packageName)
}
