/*
 * Posts the shop ID and the terms version to the terms-accept path by constructing a Request in
 * the initializer. Here the context parameter is non-null, while the other request classes accept
 * a nullable one.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

/** API　のパス */
private const val PATH = "/api/shop/user_terms/accept"

/**
 * 利用規約の同意リクエストクラス.
 */
class PostTermsAgreeReqeust(
    onResponse: () -> Unit,
    shopId: String,
    termsVer: String,
    context: Context
) {

    init {
        Request(
            {
                // レスポンス処理.
                onResponse.invoke()
            },
            PATH,
            post(shopId, termsVer),
            context)
    }

    /**
     * ポストする値を取得.
     *
     * @return ポストの値
     */
    private fun post(shopId: String, termsVer: String): FormBody {
        // The fields are added in builder order, "id" first and then "version", and both strings
        // are sent as given.
        return FormBody.Builder()
            // 店舗ID
            .add("id", shopId)
            // 利用規約のバージョン
            .add("version", termsVer)
            .build()
    }

}
