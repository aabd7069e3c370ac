package com.torrora.login

/** Holds the presenter's view until the activity goes away. */
open class BasePresenter<V>(view: V) {
    var view: V? = view

    fun detachView() {
        view = null
    }
}
