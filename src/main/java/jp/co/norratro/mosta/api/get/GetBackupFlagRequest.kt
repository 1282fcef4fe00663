/*
 * Checks a registered-mail status for this device and passes the top-level boolean "result" to
 * onResponse. Unlike the requests here that pass a null body, it hands Request a form body
 * carrying the device's user id under "uu_id".
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.tool.Device
import okhttp3.FormBody
import org.json.JSONObject

class GetBackupFlagRequest(
        onResponse: (Boolean) -> Unit,
        context: Context?
) {
    init {
        Request(
                { getParam(it, onResponse) },
                PATH,
                post(),
                context
        )
    }

    /**
     * The body is built once, inside init, so it holds the userId that Device.device has at
     * construction time.
     */
    private fun post(): FormBody {
        return FormBody.Builder().add("uu_id", Device.device.userId).build()
    }

    private fun getParam(json: JSONObject, onResponse: (Boolean) -> Unit) {
        val result = json.getBoolean("result")
        onResponse(result)
    }
}

private const val PATH = "/api/auth/check_registered_mail"
