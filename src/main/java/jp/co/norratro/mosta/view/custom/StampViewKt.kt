package jp.co.norratro.mosta.view.custom

private const val LICENSE_TEST_ID = "LICENSE_TEST_ID_PLACEHOLDER"

private const val LICENSE_MASTER_ID = "LICENSE_MASTER_ID_PLACEHOLDER"

private const val STAMP_TOKEN = "token"

private const val STAMP_LOADING = "N"

/**
 * RESPONSE_ values are matched as substrings of intercepted URLs.
 */
private const val RESPONSE_CLOSE_BUTTON = "close"

private const val RESPONSE_IMPRINT_ERROR = "onerror"

private const val RESPONSE_IMPRINT_SUCCESS = "onstamp"

private const val RESPONSE_IMPRINT = "onbeforestamp"

private const val RESPONSE_INIT_SUCCESS = "initsuccess"

private const val RESPONSE_INIT_ERROR = "initerror"

/**
 * ERROR_ codes must equal the whole string passed to showErrorDialog.
 */
private const val ERROR_NETWORK_INSTABILITY = "ES01"

private const val ERROR_NOT_BROWSER_SUPPORTED = "ES02"

private const val ERROR_NOT_DEVICE_SUPPORTED = "ES03"

private const val ERROR_STAMP_RESPONSE_03 = "ES06"

private const val ERROR_STAMP_RESPONSE_02 = "AUTH004"

private const val ERROR_STAMP_RESPONSE_01 = "A001"

private const val ERROR_NOT_NORMAL_PROCESSING = "A004"

private const val ERROR_STAMP_SERVER = "A003"

private const val ERROR_STAMP_DIFFERENT_02 = "A006"

private const val ERROR_STAMP_DIFFERENT_01 = "A002"

private const val STAMP_COUNTRY = "JP"

private const val STAMP_SCHEME = "mosta"

private const val STAMP_BACKGROUND_COLOR = "#FFFFFF"

private const val STAMP_BACKGROUND_OPACITY = "0"

/**
 * Default stamp id, option and fallback URL.
 */
private const val STAMP_OPTION = ""
