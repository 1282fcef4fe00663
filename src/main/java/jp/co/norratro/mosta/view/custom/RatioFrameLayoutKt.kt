package jp.co.norratro.mosta.view.custom

/**
 * Divisor applied to the display width to get the layout height.
 */
internal const val POINT_LIST = 6.25
/**
 * Marker meaning keep the measured size. It is never used as a divisor.
 */
internal const val IMPRINT_STAMP = 0.0
