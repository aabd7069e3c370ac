package com.torrora.login

/** The answer to one server request, delivered on the main thread. */
interface ResultCallback<T> {
    fun onSuccess(result: T)
    fun onFailed(error: ApiError)
}
