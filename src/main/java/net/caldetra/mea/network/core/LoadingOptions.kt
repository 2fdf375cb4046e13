package net.caldetra.mea.network.core

import net.caldetra.mea.util.BaseColors

/** What a loading call shows. */
class LoadingOptions(var type: eLoadingType) {
    var bgAlpha: Float = 0.6f
    var loadingText: String? = null
    var indicatorColor: Int = BaseColors.white
}
