/*
 * Builds an OkHttp request for a server API path by putting the server string resource in front of
 * the path, making it a POST when a body is given, and adding the common API headers.
 */
package jp.co.norratro.mosta.api

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Device
import okhttp3.RequestBody

//******************************************************************************
//      API共通ヘッダの記述クラス.
//
//------------------------------------------------------------------------------
class Header(
    context: Context,
    requestUrl: String,
    body: RequestBody?

) : okhttp3.Request.Builder() {
    init {
        url(context.getString(R.string.server) + requestUrl)
        // With a null body no method is set, so the builder keeps OkHttp's default GET.
        body?.let {
            post(it)
        }
        header(Param.HEADER_API_VERSION, Param.HEADER_API_VERSION_NUMBER)
        header(Param.HEADER_OS, Param.HEADER_OS_ANDROID)
        // App version, session ID and terminal ID are read from Device.device each time a Header
        // is built.
        header(Param.HEADER_APP_VERSION, Device.device.appVer)
        header(Param.HEADER_APP_NAME,Param.HEADER_APP_NAME_ASHIKARADA)
        header(Param.HEADER_SESSION_ID,Device.device.sessionId)
        header(Param.HEADER_TERMINAL_ID,Device.device.terminalId)
    }
}
