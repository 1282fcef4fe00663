/*
 * Runs login. If Device setup reports a new device, a hashed user ID is registered first and the
 * ID and device key are saved; both paths then run the two-step login. onSuccess fires only after
 * the second step responds.
 */
package jp.co.norratro.mosta.login

import android.content.Context
import jp.co.norratro.mosta.api.post.PostLoginFistProcessRequest
import jp.co.norratro.mosta.api.post.PostLoginSecondProcessRequest
import jp.co.norratro.mosta.api.post.PostNewUserReqeust
import jp.co.norratro.mosta.tool.Device

class Server(val onSuccess: () -> Unit, private val context: Context?) {

    fun connect() {
        Device.device
            .setup(context) { isNew ->
                if (isNew) newUser() else login()
            }
    }

    private fun newUser() {
        Device.device.userId = Hash.create() ?: return
        postNewUserReqeust {
            println("☆初回ログイン成功")
            // The ID and key are saved only after the server accepts the new user.
            File.saveUserId(context)
            File.saveDeviceKey(context)
            login()
        }
    }

    private fun login() = postLoginFistProcessRequest { sessionId, data ->
        Device.device.sessionId = sessionId
        postLoginSecondProcessRequest(
            {
                println( "☆ログイン成功")
                onSuccess() },
            Hash.create(data) ?: return@postLoginFistProcessRequest)
    }

    private fun postNewUserReqeust(onResponse: () -> Unit) =
        PostNewUserReqeust(onResponse, context)

    private fun postLoginFistProcessRequest(onResponse: (String, String) -> Unit) =
        PostLoginFistProcessRequest(onResponse, context)

    private fun postLoginSecondProcessRequest(onResponse: () -> Unit, loginKey: String) =
        PostLoginSecondProcessRequest(onResponse, loginKey, context)
}
