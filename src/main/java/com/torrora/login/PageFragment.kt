package com.torrora.login

import androidx.fragment.app.Fragment

/** A page of the SDK's screens; BackPressHelper asks it first about back. */
open class PageFragment : Fragment() {
    /** True when the page handled back itself. */
    open fun onBackPressed(): Boolean = false
}
