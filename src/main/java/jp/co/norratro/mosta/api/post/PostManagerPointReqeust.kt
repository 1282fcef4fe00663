/*
 * Sends a point update to the API path the caller passes in, as a URL-encoded form. The init block
 * builds the form through post and hands it to Request with the context, and the no-argument
 * onResponse is invoked from Request's callback.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

class PostManagerPointReqeust(onResponse: () -> Unit, path: String, context: Context?
                              , point: String, benefitNumber : String = "", ashikaradaId : String = "", token : String = "") {

    init {

        Request(
                onResponse = {  onResponse() },
                api = path,
                body = post(point, benefitNumber, ashikaradaId, token),
                context = context
        )
    }

    private fun post(point: String, benefitNumber: String, ashikaradaId: String, token: String): FormBody {

        val post = FormBody.Builder()

        post.add("point", point)

        // Each optional argument defaults to an empty string and is left out of the form when
        // empty, so only point is sent every time; for example, benefitNumber "2" with the others
        // empty yields just point and stage.
        if( benefitNumber.isNotEmpty() ) {

            post.add("stage", benefitNumber)
        }

        if( ashikaradaId.isNotEmpty() ) {

            post.add("member_no", ashikaradaId)
        }

        if( token.isNotEmpty() ) {

            post.add("token", token)
        }

        return post.build()
    }
}
