/*
 * Asks whether there are unread admin notices and passes the answer to onResponse. The JSON given
 * to the Request callback must hold a "result" object whose "unread_admin_notice_flag" is read as
 * a boolean.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import org.json.JSONObject

class GetAdminUnreadFlagRequest(
        onResponse: (Boolean) -> Unit,
        context: Context?
) {
    init {
        Request(
                { getParam(it, onResponse) },
                PATH,
                null,
                context
        )
    }


    private fun getParam(json: JSONObject, onResponse: (Boolean) -> Unit) {
        println(json.toString(4))
        val result = json.getJSONObject("result")
        val flag = result.isAdminUnreadFlag()

        onResponse(flag)
    }

    /**
     * getBoolean also accepts the strings "true" and "false"; any other value throws.
     */
    private fun JSONObject.isAdminUnreadFlag(): Boolean {
        return this.getBoolean("unread_admin_notice_flag")
    }
}

private const val PATH = "/api/shop_admin/get_unread_admin_notice_flag"
