/*
 * Registers the device's user id with the server. The init block logs a first-login marker, then
 * sends a form built from the Device singleton's userId and server public key through Request, and
 * calls onResponse from its callback.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.tool.Device
import okhttp3.FormBody

private const val PATH = "/api/auth/register_user_id"

class PostNewUserReqeust(onResponse: () -> Unit, context: Context?) {

    init {

        println("☆初回ログイン開始")

        Request(
                onResponse = { onResponse() },
                api = PATH,
                body = post(),
                context = context
        )
    }

    private fun post(): FormBody {

        // Both values are read while the constructor runs, so Device.device must already hold them
        // before this request is created.
        return FormBody.Builder()
                .add("user_id", Device.device.userId)
                .add("public_key", Device.device.key.publicServer)
                .build()
    }
}
