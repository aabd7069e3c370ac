package com.torrora.login

import android.text.InputFilter

object PasswordFilters {
    /** Drops CJK characters as they are typed or pasted. */
    fun noChineseFilter() = InputFilter { source, start, end, _, _, _ ->
        val kept = source.subSequence(start, end).filterNot { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
        if (kept.length == end - start) null else kept
    }
}

object PasswordValidator {
    /** 6 to 20 printable ASCII characters without spaces. */
    fun isValid(password: String) = password.length in 6..20 && password.all { it in '!'..'~' }
}
