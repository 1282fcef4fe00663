/*
 * Creates a Request in its initializer that posts the notice text as a single "text" form field to
 * the news-add path. The caller learns only of completion, through an onResponse that receives no
 * data.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

/** API　のパス */
private const val PATH = "/api/shop_admin/news/add"

/**
 * お知らせの登録リクエストクラス.
 */
class PostShopNoticeRequest(
    onResponse: () -> Unit,
    text: String,
    context: Context?
) {

    init {
        Request(
            {
                // レスポンス処理.
                onResponse.invoke()
            },
            PATH,
            post(text),
            context)
    }

    /**
     * ポストする値を取得.
     *
     * @return ポストの値
     */
    private fun post(
        text: String
    ): FormBody {
        // The text is added unchanged, so an empty string still produces a "text" field with no
        // value.
        return FormBody.Builder()
            .add("text", text)
            .build()
    }

}
