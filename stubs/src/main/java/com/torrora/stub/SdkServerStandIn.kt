/*
 * STAND-IN for the SDK's server (not part of this product's code). An HTTP server on 127.0.0.1
 * that keeps accounts, passwords, tokens, e-mail codes, bindings, invite codes, banners and orders
 * in memory and answers the SDK's JSON requests ({"code": 0, "message", "data"}) from what it was
 * sent. Its public members set what the game's operator would configure and read what the SDK sent;
 * emailCode() stands for the player's mailbox.
 */
package com.torrora.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.net.InetSocketAddress
import java.util.UUID

class SdkServerStandIn {
    class Account(val uid: String, var username: String, var password: String?, var email: String?, var isGuest: Boolean) {
        val openIds = LinkedHashMap<String, String>()
        var needActive = false
        var deviceId: String? = null
    }

    class Failure(val code: Int, message: String) : Exception(message)

    var loginTypes = listOf("13", "1", "8", "6")
    var cdKeyLogin = false
    var guestShowBind = false
    var trashTime = 0
    var closeBdMailVerify = false
    var requireInvite = false
    val inviteCodes = HashSet<String>()
    var privacyUrl = "https://privacy.example.test/"
    var agreementUrl = "https://agreement.example.test/"
    var publicKey = "stand-in-public-key"
    /** Each banner: imageUrl, linkUrl. */
    val banners = ArrayList<Pair<String?, String?>>()
    var bannerError: String? = null
    val orders = LinkedHashMap<String, JSONObject>()
    val requests = ArrayList<String>()

    private val accounts = ArrayList<Account>()
    private val tokens = HashMap<String, Account>()
    private val codes = HashMap<String, String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply {
        server.createContext("/") { exchange -> answer(exchange) }
        server.start()
    }

    fun stop() = server.stop(0)

    /** The last code mailed to this address for this code type. */
    @Synchronized
    fun emailCode(email: String, type: Int) = codes["$type:$email"]

    @Synchronized
    fun account(emailOrName: String) = accounts.firstOrNull { it.email == emailOrName || it.username == emailOrName }

    @Synchronized
    fun addAccount(email: String, password: String) = newAccount(email, password)

    private fun answer(exchange: HttpExchange) {
        val body = exchange.requestBody.bufferedReader().use { it.readText() }
        val response = try {
            JSONObject().put("code", 0).put("message", "ok")
                .put("data", handle(exchange.requestURI.path, JSONObject(body.ifEmpty { "{}" }), exchange.requestHeaders.getFirst("Auth-Token")))
        } catch (e: Failure) {
            JSONObject().put("code", e.code).put("message", e.message)
        }
        val bytes = response.toString().toByteArray()
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    @Synchronized
    private fun handle(path: String, p: JSONObject, token: String?): Any {
        requests.add(path)
        val current = token?.let { tokens[it] }
        return when (path) {
            "/v1/system/init" -> JSONObject().put("loginTypes", JSONArray(loginTypes)).put("cdKeyLogin", cdKeyLogin)
                .put("productConfig", JSONObject().put("guestShowBind", guestShowBind).put("trashTime", trashTime)
                    .put("closeBdMailVerify", closeBdMailVerify))
                .put("agreement", agreement()).put("publicKey", publicKey)
            "/v1/system/getAgreement" -> agreement()
            "/v1/system/getGameBanner" -> {
                bannerError?.let { throw Failure(50001, it) }
                JSONArray(banners.map { JSONObject().put("imageUrl", it.first).put("linkUrl", it.second) })
            }
            "/v1/auth/passwordLogin" -> {
                val account = account(p.getString("account"))
                if (account == null || account.password != p.getString("password")) throw Failure(40001, "Wrong account or password")
                login(account)
            }
            "/v1/auth/tokenLogin" -> login(tokens[p.getString("authToken")] ?: throw Failure(40101, "Login expired, please log in again"))
            "/v1/auth/guestLogin" -> {
                val deviceId = p.getString("deviceId")
                login(accounts.firstOrNull { it.deviceId == deviceId } ?: newAccount(null, null).also {
                    it.isGuest = true
                    it.username = "guest" + it.uid
                    it.deviceId = deviceId
                })
            }
            "/v1/auth/openLogin" -> {
                val openType = p.getString("openType")
                val id = checkSignIn(openType, p.optString("accessToken"))
                login(accounts.firstOrNull { it.openIds[openType] == id } ?: newAccount(null, null).also {
                    it.username = "player" + it.uid
                    it.openIds[openType] = id
                })
            }
            "/v1/auth/sendEmailCode" -> {
                val email = p.getString("email")
                val type = p.getInt("type")
                if (!email.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) throw Failure(40010, "Invalid e-mail address")
                if (type == 1 && account(email) != null) throw Failure(40011, "E-mail already registered")
                if (type == 4 && account(email) == null) throw Failure(40012, "No account with this e-mail")
                if (type == 3 && current?.email != email) throw Failure(40013, "This is not the bound e-mail")
                codes["$type:$email"] = (100000..999999).random().toString()
                JSONObject()
            }
            "/v1/auth/bindEmail" -> {
                val email = p.getString("email")
                if (current == null) {
                    checkCode(1, email, p.optString("code"))
                    if (account(email) != null) throw Failure(40011, "E-mail already registered")
                    login(newAccount(email, p.getString("password")))
                } else {
                    if (!closeBdMailVerify) checkCode(2, email, p.optString("code"))
                    if (account(email).let { it != null && it != current }) throw Failure(40045, "E-mail already bound to another account")
                    current.email = email
                    current.username = email
                    current.password = p.getString("password")
                    current.isGuest = false
                    user(current, token)
                }
            }
            "/v1/auth/resetPassword" -> {
                val email = p.getString("email")
                checkCode(4, email, p.getString("code"))
                val account = account(email) ?: throw Failure(40012, "No account with this e-mail")
                account.password = p.getString("password")
                login(account)
            }
            "/v1/auth/activePlayer" -> {
                val account = accounts.firstOrNull { it.uid == p.getString("uid") } ?: throw Failure(40401, "No such player")
                if (!inviteCodes.remove(p.getString("activeCode"))) throw Failure(40030, "Invalid invite code")
                account.needActive = false
                user(account, token)
            }
            "/v1/user/changePassword" -> {
                val account = current ?: throw Failure(40100, "Please log in")
                if (account.password != p.getString("oldPassword")) throw Failure(40020, "Old password is wrong")
                account.password = p.getString("newPassword")
                JSONObject()
            }
            "/v1/user/changeEmail" -> {
                val account = current ?: throw Failure(40100, "Please log in")
                val oldEmail = p.getString("oldEmail")
                val newEmail = p.getString("newEmail")
                if (account.email != oldEmail) throw Failure(40013, "This is not the bound e-mail")
                checkCode(3, oldEmail, p.getString("oldCode"))
                checkCode(2, newEmail, p.getString("newCode"))
                if (account(newEmail) != null) throw Failure(40045, "E-mail already bound to another account")
                account.email = newEmail
                account.username = newEmail
                user(account, token)
            }
            "/v1/user/bindOpen" -> {
                val account = current ?: throw Failure(40100, "Please log in")
                val openType = p.getString("openType")
                val id = checkSignIn(openType, p.getString("accessToken"))
                if (accounts.any { it != account && it.openIds[openType] == id }) throw Failure(40046, "Already bound to another player")
                account.openIds[openType] = id
                user(account, token)
            }
            "/v1/user/deleteAccount" -> {
                val account = current ?: throw Failure(40100, "Please log in")
                accounts.remove(account)
                tokens.values.removeAll { it == account }
                JSONObject()
            }
            "/v1/pay/createOrder" -> {
                val orderId = "QG" + (orders.size + 1000)
                orders[orderId] = JSONObject(p.toString()).put("uid", current?.uid).put("status", "created")
                JSONObject().put("orderId", orderId)
            }
            "/v1/pay/verify" -> {
                val order = orders[p.getString("orderId")] ?: throw Failure(40050, "No such order")
                val purchase = JSONObject(p.getString("purchase"))
                if (order.getString("status") != "created" || purchase.optString("productId") != order.getString("goodsId")
                    || purchase.optString("obfuscatedProfileId") != p.getString("orderId")) {
                    throw Failure(40051, "Purchase does not match the order")
                }
                order.put("status", "paid")
                JSONObject().put("gameOrderNo", order.getString("gameOrderNo")).put("sandbox", true)
            }
            else -> throw Failure(40400, "Unknown request $path")
        }
    }

    private fun agreement() = JSONObject().put("privacy", privacyUrl).put("agreement", agreementUrl)

    private fun newAccount(email: String?, password: String?) =
        Account((accounts.size + 10001).toString(), email ?: "", password, email, false).also {
            it.needActive = requireInvite
            accounts.add(it)
        }

    private fun checkCode(type: Int, email: String, code: String) {
        if (code.isEmpty() || codes["$type:$email"] != code) throw Failure(40014, "Wrong verification code")
        codes.remove("$type:$email")
    }

    /** The provider's user id, when the token is one SignInStandInActivity made for this provider. */
    private fun checkSignIn(openType: String, accessToken: String): String {
        val id = accessToken.substringBefore('.')
        if (accessToken != SignInStandInActivity.tokenFor(openType, id)) throw Failure(40003, "Sign-in token refused")
        return id
    }

    private fun login(account: Account): JSONObject {
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return user(account, token)
    }

    private fun user(account: Account, token: String?) = JSONObject().put("user", JSONObject()
        .put("uid", account.uid).put("username", account.username).put("token", token).put("email", account.email)
        .put("isGuest", account.isGuest).put("needActive", account.needActive)
        .put("binds", JSONArray(account.openIds.keys + listOfNotNull(account.email?.let { "13" }))))
}
