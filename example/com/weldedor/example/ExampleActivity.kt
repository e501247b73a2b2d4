package com.weldedor.example

import android.app.Activity
import android.os.Bundle
import com.weldedor.android.xmediator.core.api.XMediatorAds

/** The shortest host app: starts the SDK with an app key and prints what comes back. */
class ExampleActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appKey = intent.getStringExtra(APP_KEY) ?: "app-key-known"
        XMediatorAds.startWith(this, appKey) { initResult ->
            println("InitResult: $initResult")
            println("isInitialized: ${XMediatorAds.isInitialized()}")
        }
    }

    companion object {
        const val APP_KEY = "app_key"
    }
}
