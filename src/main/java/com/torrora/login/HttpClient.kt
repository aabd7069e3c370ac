/*
 * Sends each request on a new thread and delivers the answer on the main thread through
 * mainHandler, so callbacks may touch views. The URL, the login token and the JSON body are taken
 * on the calling thread before the thread starts.
 */
package com.torrora.login

import android.os.Handler
import android.os.Looper
import com.torrora.android.sdk.SDKImpl
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Posts JSON to the SDK server, whose base URL is the game's setting "SDK_Server_Url". An answer
 * with code 0 is a success; any other code, or no answer, reaches onFailed.
 */
object HttpClient {
    private val mainHandler = Handler(Looper.getMainLooper())

    fun post(path: String, params: Map<String, Any?>, callback: ResultCallback<JSONObject>) {
        val url = ConfigStore.getString(SDKImpl.getInstance().context, "SDK_Server_Url") + path
        val token = LoginTypeManager.getUser()?.token
        val body = JSONObject(params).toString()
        thread {
            val answer = try {
                val connection = URL(url).openConnection() as HttpURLConnection
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                if (token != null) connection.setRequestProperty("Auth-Token", token)
                connection.outputStream.use { it.write(body.toByteArray()) }
                // Codes of 400 and above are read from errorStream, so a JSON error body there
                // still yields its code and message.
                val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
                JSONObject(stream.bufferedReader().use { it.readText() })
            } catch (e: Exception) {
                // Any failure to connect, send or parse becomes code -1 with the exception's
                // message; an unreachable host, for example, ends as ApiError(-1, that message).
                JSONObject().put("code", -1).put("message", e.message ?: e.toString())
            }
            mainHandler.post {
                if (answer.optInt("code", -1) == 0) {
                    callback.onSuccess(answer)
                } else {
                    callback.onFailed(ApiError(answer.optInt("code", -1), answer.optString("message")))
                }
            }
        }
    }
}
