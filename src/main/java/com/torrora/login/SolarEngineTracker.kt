package com.torrora.login

import android.content.Context
import android.util.Log
import com.android.billingclient.api.Purchase
import com.reyun.solar.engine.OnAttributionListener
import com.reyun.solar.engine.SolarEngineConfig
import com.reyun.solar.engine.SolarEngineManager
import com.reyun.solar.engine.infos.SEOrderEventModel
import com.reyun.solar.engine.infos.SEPurchaseEventModel
import org.json.JSONException
import org.json.JSONObject

/**
 * SolarEngine（热云）数据统计工具类。
 *
 * 负责 SDK 预初始化、正式初始化以及支付事件上报。
 * 通过反射判断 SDK 是否可用。
 */
object SolarEngineTracker {

    /** 内部状态：标记 SDK 类是否已加载并可用 */
    private var sdkAvailable = false

    /**
     * SDK 预初始化。
     *
     * 仅做类探测和预初始化，不执行正式初始化。
     *
     * @param context Android 上下文
     */
    private fun preInitSdk(context: Context) {
        // This class lookup protects against the SolarEngine library being absent at runtime. If
        // the lookup fails, preInit is skipped.
        try {
            Class.forName("com.reyun.solar.engine.SolarEngineManager")
            sdkAvailable = true
        } catch (e: Exception) {
            sdkAvailable = false
            return
        }

        // preInit and initialize below read the same "Solar_AppKey" value.
        val appKey = ConfigStore.getString(context, "Solar_AppKey")
        SolarEngineManager.getInstance().preInit(context, appKey)
    }

    /**
     * SDK 正式初始化。
     *
     * @param context Android 上下文
     */
    fun initSdk(context: Context) {
        // 通过反射检查类是否存在
        try {
            // If the class is missing, sdkAvailable stays false, and both track methods return
            // without reporting anything.
            Class.forName("com.reyun.solar.engine.SolarEngineManager")
            sdkAvailable = true
        } catch (e: Exception) {
            sdkAvailable = false
            return
        }

        // 预初始化
        preInitSdk(context)

        val builder = SolarEngineConfig.Builder()

        // 日志模式
        if (ConfigStore.getBoolean(context, "Solar_Log")) {
            builder.logEnabled()
        }

        // Facebook App ID（可选）
        val fbAppIdResId = ResourceHelper.getResourceId(context, "string", "solar_fb_appId")
        // A result of 0 means there is no "solar_fb_appId" string resource. In that case, or when
        // the string is empty, no Facebook app ID is set.
        if (fbAppIdResId != 0) {
            val fbAppId = context.resources.getString(fbAppIdResId)
            if (fbAppId.isNotEmpty()) {
                Log.d("GSSolarEngine", "setFbAppId $fbAppId")
                builder.setFbAppID(fbAppId)
            }
        }

        // 调试模式
        builder.isDebugModel(ConfigStore.getBoolean(context, "Solar_DebugModel"))

        val config = builder.build()
        // Both attribution callbacks are empty, so attribution results arrive but are ignored.
        config.setOnAttributionListener(object : OnAttributionListener {
            /** 归因分析成功 */
            override fun onAttributionSuccess(attribution: JSONObject) {
            }
            /** 归因分析失败 */
            override fun onAttributionFail(code: Int) {
            }
        })

        // 执行初始化
        val appKey = ConfigStore.getString(context, "Solar_AppKey")
        // initialize runs only after preInitSdk has finished its own preInit call.
        SolarEngineManager.getInstance().initialize(context, appKey, config) { code ->
            onInitResult(code)
        }
    }

    /**
     * SDK 初始化回调。
     *
     * @param code 0 表示成功，其余为失败码
     */
    private fun onInitResult(code: Int) {
        // The callback reports 0 for success. Any other code is only logged as a warning.
        if (code == 0) {
            Log.d("GSSolarEngine", "init success")
        } else {
            Log.w("GSSolarEngine", "init fail $code")
        }
    }

    /**
     * 上报支付成功事件至 SolarEngine。
     *
     * @param gameOrderNo 游戏方订单号
     * @param qkOrderNo   SDK 内部订单号
     * @param goodsId     商品 ID
     * @param goodsName   商品名称
     * @param priceUsd    商品金额
     * @param currency    货币类型
     * @param purchase    购买信息
     * @param extendInfo  扩展数据，其中 "sandbox" 标识测试/正式环境
     */
    fun trackPaySuccess(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        priceUsd: Double,
        currency: String,
        purchase: Purchase?,
        extendInfo: Map<String, Any?>
    ) {
        // Only a Boolean true counts as sandbox. The string "true", null or a missing key all give
        // false.
        val isTest = extendInfo["sandbox"] == true
        Log.d("GSSolarEngine", "paySuccess test: $isTest")

        // The sandbox flag is logged before this check, so it appears even when nothing is
        // reported.
        if (!sdkAvailable) return

        // 构造扩展 JSON
        val extendJson = JSONObject().apply {
            // If put throws, the JSON keeps only the keys added before the failure.
            try {
                put("qk_order_no", qkOrderNo)
                put("sandbox", extendInfo["sandbox"] == true)
            } catch (e: JSONException) {
                // ignore
            }
        }

        // The empty strings and the two 1 values fill fixed positional slots of this constructor.
        // Keep the argument order when editing.
        val paymentModel = SEPurchaseEventModel(
            gameOrderNo,    // 支付订单号
            priceUsd,       // 支付金额
            currency,       // 货币类型
            "",
            goodsId,        // 商品 ID
            goodsName,      // 商品名称
            1,
            1,
            "",
            extendJson      // 扩展数据
        )

        SolarEngineManager.getInstance().trackPurchase(paymentModel)
    }

    /**
     * 上报订单创建事件至 SolarEngine。
     *
     * @param gameOrderNo 游戏方订单号
     * @param qkOrderNo   SDK 内部订单号
     * @param goodsId     商品 ID
     * @param goodsName   商品名称
     * @param priceUsd    商品金额
     * @param currency    货币类型
     */
    fun trackOrderCreate(
        gameOrderNo: String,
        qkOrderNo: String,
        goodsId: String,
        goodsName: String,
        priceUsd: Double,
        currency: String
    ) {
        if (!sdkAvailable) return

        val extendJson = JSONObject().apply {
            try {
                put("qk_order_no", qkOrderNo)
                put("goods_id", goodsId)
                put("goods_name", goodsName)
            } catch (e: JSONException) {
                // ignore
            }
        }

        val orderModel = SEOrderEventModel(
            gameOrderNo,            // 支付订单号
            priceUsd,               // 订单支付金额
            currency,               // 货币类型
            "",
            "create success",
            extendJson              // 扩展数据
        )

        SolarEngineManager.getInstance().trackOrder(orderModel)
    }
}
