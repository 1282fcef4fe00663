/*
 * Sends whether the user terms are in use as a "1" or "0" flag to the config path. A Request is
 * built during construction with a callback that ignores the response content and just calls
 * onResponse.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

/** API　のパス */
private const val PATH = "/api/shop_admin/config/use_user_terms"

/**
 * 利用規約の有無の変更リクエストクラス.
 */
class PostTermsUseRequest(
    onResponse: () -> Unit,
    useTermsFlag: Boolean,
    context: Context?
) {

    init {
        Request(
            {
                // レスポンス処理.
                onResponse.invoke()
            },
            PATH,
            post(useTermsFlag),
            context)
    }

    /**
     * ポストする値を取得.
     *
     * @return ポストの値
     */
    private fun post(
        useTermsFlag: Boolean
    ): FormBody {
        return FormBody.Builder()
            // 利用規約の有効無効
            .add("flag", isUseTerms(useTermsFlag))
            .build()
    }

    /**
     * 利用規約の有無を取得.
     *
     * @return 利用規約の有無
     */
    private fun isUseTerms(useTermsFlag: Boolean): String {
        // Example: useTermsFlag = false is sent as flag=0, and true is sent as flag=1.
        return if(useTermsFlag) "1" else "0"
    }

}
