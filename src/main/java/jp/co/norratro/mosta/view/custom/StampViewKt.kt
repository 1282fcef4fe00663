/*
 * Holds the keywords, error codes and provider settings that StampView uses to configure
 * EchossServiceProvider and to interpret the callback URLs from the stamp page.
 */
package jp.co.norratro.mosta.view.custom

private const val LICENSE_TEST_ID = "LICENSE_TEST_ID_PLACEHOLDER"

internal const val LICENSE_MASTER_ID = "LICENSE_MASTER_ID_PLACEHOLDER"

internal const val STAMP_TOKEN = "token"

internal const val STAMP_LOADING = "N"

/**
 * The RESPONSE_ values are found by substring search in StampView.isStatus, so a URL containing
 * several of them is handled by whichever is checked first there.
 */
internal const val RESPONSE_CLOSE_BUTTON = "close"

internal const val RESPONSE_IMPRINT_ERROR = "onerror"

internal const val RESPONSE_IMPRINT_SUCCESS = "onstamp"

internal const val RESPONSE_IMPRINT = "onbeforestamp"

internal const val RESPONSE_INIT_SUCCESS = "initsuccess"

internal const val RESPONSE_INIT_ERROR = "initerror"

/**
 * The error codes are compared by exact equality in showErrorDialog, where several codes share one
 * message.
 */
internal const val ERROR_NETWORK_INSTABILITY = "ES01"

internal const val ERROR_NOT_BROWSER_SUPPORTED = "ES02"

internal const val ERROR_NOT_DEVICE_SUPPORTED = "ES03"

internal const val ERROR_STAMP_RESPONSE_03 = "ES06"

internal const val ERROR_STAMP_RESPONSE_02 = "AUTH004"

internal const val ERROR_STAMP_RESPONSE_01 = "A001"

internal const val ERROR_NOT_NORMAL_PROCESSING = "A004"

internal const val ERROR_STAMP_SERVER = "A003"

internal const val ERROR_STAMP_DIFFERENT_02 = "A006"

internal const val ERROR_STAMP_DIFFERENT_01 = "A002"

/**
 * These values are passed to EchossServiceProvider in connectStampServer: the country and scheme
 * go to getEchossServiceURL, and the background values go to the provider's setters.
 */
internal const val STAMP_COUNTRY = "JP"

internal const val STAMP_SCHEME = "mosta"

internal const val STAMP_BACKGROUND_COLOR = "#FFFFFF"

internal const val STAMP_BACKGROUND_OPACITY = "0"

internal const val STAMP_OPTION = ""
