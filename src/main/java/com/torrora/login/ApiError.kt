package com.torrora.login

/** A refused request: the server's code and message, or -1 and the cause when it was not reached. */
class ApiError(val code: Int, val errorMessage: String)
