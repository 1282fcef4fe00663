package jp.co.norratro.mosta.view.custom

/**
 * Pixel width and height of the square QR bitmap.
 */
internal const val QR_CODE_SIZE = 500
