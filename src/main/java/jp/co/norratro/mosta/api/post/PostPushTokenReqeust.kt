/*
 * Registers a push token by posting it as the single reg_id form field through Request; the caller
 * gets no callback, and completion is only printed to stdout.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

private const val PATH = "/api/user/push/regist"

class PostPushTokenReqeust(token: String, context: Context?) {

    init {

        Request(
                onResponse = { println("☆トークン登録完了") },
                api = PATH,
                body = post(token),
                context = context
        )
    }

    private fun post(token: String): FormBody {

        return FormBody.Builder().add("reg_id", token).build()
    }
}
