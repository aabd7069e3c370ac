package com.torrora.android.sdk.model

/** How the login page ended: 1 logged in, 2 closed without a login. */
class QGUserHolder {
    var stateCode = 0
}
