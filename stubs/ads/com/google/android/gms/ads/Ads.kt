// Stand-in for Google Mobile Ads, which no registry here serves: the members the app calls, and
// no ad service behind them. No ad ever loads, so a banner stays empty and isLoaded stays false.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    fun initialize(context: Context?) {}
}

class AdRequest {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context?) {
    var adUnitId: String? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {}

    fun show() {}
}
