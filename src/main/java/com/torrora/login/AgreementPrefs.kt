/*
 * Typed access to private SharedPreferences files: get picks its getter from the runtime type of
 * the default, put picks its setter from the runtime type of the value, and the named helpers fix
 * the file and key so callers never spell them.
 */
package com.torrora.login

import android.content.Context

/** SharedPreferences by file and key; the agreement choice and the saved account live in gs_common_prefs. */
object AgreementPrefs {
    private const val COMMON = "gs_common_prefs"

    fun isAgreed(context: Context): Boolean = get(context, COMMON, "agreed", false)

    fun setAgreed(context: Context, agreed: Boolean) = put(context, COMMON, "agreed", agreed)

    /** The account that EmailLoginForm fills in. */
    fun saveAccount(context: Context, account: String) = put(context, COMMON, "account", account)

    fun getAccount(context: Context): String = get(context, COMMON, "account", "")

    /** A string set comes back as a new LinkedHashSet that the caller may change. */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(context: Context, file: String, key: String, default: T): T {
        val prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE)
        // The default's type selects the read: get(ctx, f, "authLogin", false) calls getBoolean,
        // while a default of any other type, such as a Long, is returned without reading the file.
        return when (default) {
            is String -> prefs.getString(key, default)
            is Int -> prefs.getInt(key, default)
            is Boolean -> prefs.getBoolean(key, default)
            is Set<*> -> LinkedHashSet(prefs.getStringSet(key, default as Set<String>)!!)
            else -> default
        } as T
    }

    /**
     * Writes are queued with apply, so a get right after put in the same process already sees the
     * new value. A value that is not a String, Int, Boolean or Set writes nothing.
     */
    fun put(context: Context, file: String, key: String, value: Any) {
        val editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit()
        @Suppress("UNCHECKED_CAST")
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Set<*> -> editor.putStringSet(key, value as Set<String>)
        }
        editor.apply()
    }

    fun putStringSet(context: Context, file: String, key: String, value: Set<String>) = put(context, file, key, value)

    fun remove(context: Context, file: String, key: String) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).apply()
    }
}
