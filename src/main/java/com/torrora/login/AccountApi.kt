/*
 * Wraps each SDK server endpoint as a HttpClient.post with a path and a parameter map. The
 * caller's ResultCallback is decorated according to what the answer changes. Answers that log
 * someone in go through login, which sets the current player and saves the last login before the
 * caller hears success. Account changes go through updateUser, which only replaces the player. The
 * remaining requests pass the caller's callback straight through, and both wrappers hand failures
 * on unchanged.
 */
package com.torrora.login

import com.google.gson.Gson
import com.torrora.android.sdk.SDKImpl
import com.torrora.android.sdk.bean.QGUserData
import com.torrora.android.sdk.http.bean.InitData
import com.torrora.android.sdk.login.HWLoginActivity
import org.json.JSONObject
import java.util.UUID

/**
 * The SDK server's requests. Every login answer carries data.user, which becomes the current
 * player and the last login (its open type is the one chosen on the login page, HWLoginActivity.chosenOpenType).
 */
object AccountApi {
    /**
     * One Gson instance parses every answer by matching JSON field names to the beans' property
     * names.
     */
    private val gson = Gson()

    fun init(callback: ResultCallback<JSONObject>) {
        val context = SDKImpl.getInstance().context
        // Needs the context that SDKImpl.init sets before calling here.
        HttpClient.post("/v1/system/init", mapOf("packageName" to context.packageName), object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                val data = gson.fromJson(result.getJSONObject("data").toString(), InitData::class.java)
                // Init data and public key are stored before the caller's onSuccess, so whatever
                // reacts to a successful init already finds them.
                LoginTypeManager.setInitData(data)
                GooglePayHelper.publicKey = data.publicKey
                AgreementPrefs.put(context, "QG_Purchase", "public_key", data.publicKey)
                callback.onSuccess(result)
            }

            override fun onFailed(error: ApiError) = callback.onFailed(error)
        })
    }

    /** Refreshes the agreement and privacy URLs; a failure keeps the ones from init. */
    fun loadConfig() {
        HttpClient.post("/v1/system/getAgreement", emptyMap(), object : ResultCallback<JSONObject> {
            override fun onSuccess(result: JSONObject) {
                // Only the agreement part is replaced; the rest of the init data stays as it was.
                LoginTypeManager.getInitData().agreement =
                    gson.fromJson(result.getJSONObject("data").toString(), InitData.Agreement::class.java)
            }

            override fun onFailed(error: ApiError) {}
        })
    }

    /**
     * Only this call passes null, so only a token login saves authLogin true and keeps the last
     * open type, e.g. "8" stays "8".
     */
    fun authLogin(authToken: String, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/auth/tokenLogin", mapOf("authToken" to authToken), login(null, callback))

    /** Guest login: the account belongs to this device. */
    fun sessionLogin(callback: ResultCallback<JSONObject>) {
        val context = SDKImpl.getInstance().context
        // The device id is made once as a random UUID and saved, so later guest logins on this
        // install send the same id.
        var deviceId = AgreementPrefs[context, "gs_common_prefs", "device_id", ""]
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString()
            AgreementPrefs.put(context, "gs_common_prefs", "device_id", deviceId)
        }
        // chosenOpenType is read when the request is made, not when the answer arrives.
        HttpClient.post("/v1/auth/guestLogin", mapOf("deviceId" to deviceId), login(HWLoginActivity.chosenOpenType, callback))
    }

    /**
     * Only token may be null; the other values are sent as given.
     */
    fun openLogin(openType: String, userOpenId: String, token: String?, accessToken: String, appToken: String,
                  callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/auth/openLogin", mapOf("openType" to openType, "userOpenId" to userOpenId, "token" to token,
            "accessToken" to accessToken, "appToken" to appToken), login(HWLoginActivity.chosenOpenType, callback))

    fun passwordLogin(account: String, password: String, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/auth/passwordLogin", mapOf("account" to account, "password" to password),
            login(HWLoginActivity.chosenOpenType, callback))

    /**
     * A plain callback, so sending a code changes neither the player nor the last login.
     */
    fun sendEmailCode(email: String, type: Int, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/auth/sendEmailCode", mapOf("email" to email, "type" to type), callback)

    /** Binds the e-mail to the logged-in player, or registers a new e-mail account when nobody is logged in. */
    fun bindEmail(email: String, password: String, code: String?, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/auth/bindEmail", mapOf("email" to email, "password" to password, "code" to code),
            login("13", callback))

    /**
     * Saves the last login with open type "13", whatever was chosen on the login page.
     */
    fun resetPassword(email: String, code: String, newPassword: String, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/auth/resetPassword", mapOf("email" to email, "code" to code, "password" to newPassword),
            login("13", callback))

    /**
     * The current player and the saved last login stay as they are.
     */
    fun changePassword(oldPassword: String, newPassword: String, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/user/changePassword", mapOf("oldPassword" to oldPassword, "newPassword" to newPassword), callback)

    /**
     * updateUser replaces the player from data.user but leaves the last login untouched.
     */
    fun changeEmail(oldEmail: String, oldCode: String, newEmail: String, newCode: String, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/user/changeEmail", mapOf("oldEmail" to oldEmail, "oldCode" to oldCode, "newEmail" to newEmail,
            "newCode" to newCode), updateUser(callback))

    /** Binds a provider's account (its sign-in token) to the logged-in player. */
    fun bindOpen(openType: String, accessToken: String, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/user/bindOpen", mapOf("openType" to openType, "accessToken" to accessToken), updateUser(callback))

    /**
     * The caller decides what follows; UserCenterActivity logs out on success.
     */
    fun deleteAccount(callback: ResultCallback<JSONObject>) = HttpClient.post("/v1/user/deleteAccount", emptyMap(), callback)

    /**
     * The answer's data.orderId is what SDKImpl.pay reads next.
     */
    fun createOrder(goodsId: String, orderSubject: String, amount: Double, currency: String, gameOrderNo: String,
                    callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/pay/createOrder", mapOf("goodsId" to goodsId, "orderSubject" to orderSubject, "amount" to amount,
            "currency" to currency, "gameOrderNo" to gameOrderNo), callback)

    /**
     * A plain callback; the caller interprets the verify answer.
     */
    fun verifyPurchase(orderId: String, purchaseJson: String, signature: String, callback: ResultCallback<JSONObject>) =
        HttpClient.post("/v1/pay/verify", mapOf("orderId" to orderId, "purchase" to purchaseJson, "signature" to signature), callback)

    /**
     * A missing data or user key makes org.json throw JSONException inside onSuccess, before the
     * caller is called.
     */
    private fun parseUser(result: JSONObject): QGUserData =
        gson.fromJson(result.getJSONObject("data").getJSONObject("user").toString(), QGUserData::class.java)

    /** openType null: a token login, which keeps the last open type. */
    private fun login(openType: String?, callback: ResultCallback<JSONObject>) = object : ResultCallback<JSONObject> {
        // A null username or token is saved as "". For example, passwordLogin with chosenOpenType
        // "13" saves open type "13" and authLogin false. The caller is told only after both stores
        // are updated.
        override fun onSuccess(result: JSONObject) {
            val user = parseUser(result)
            LoginTypeManager.setUser(user)
            LastLoginStore.save(user.username ?: "", user.token ?: "",
                openType ?: LastLoginStore.getLastLoginInfo().lastOpenType, openType == null)
            callback.onSuccess(result)
        }

        override fun onFailed(error: ApiError) = callback.onFailed(error)
    }

    /**
     * For account changes that return the updated player without creating a new login.
     */
    private fun updateUser(callback: ResultCallback<JSONObject>) = object : ResultCallback<JSONObject> {
        override fun onSuccess(result: JSONObject) {
            LoginTypeManager.setUser(parseUser(result))
            callback.onSuccess(result)
        }

        override fun onFailed(error: ApiError) = callback.onFailed(error)
    }
}
