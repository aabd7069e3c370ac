/*
 * Treats a billing result as successful only when its response code is OK.
 */
package com.torrora.login

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

fun BillingResult.isSuccess(): Boolean {
    return responseCode == BillingClient.BillingResponseCode.OK
}
