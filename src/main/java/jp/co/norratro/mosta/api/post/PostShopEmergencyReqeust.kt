/*
 * Builds a form body that carries the emergency-stop flag as "1" or "0". It passes that body, the
 * fixed path and a callback to Request while the object is being constructed, so creating an
 * instance is the whole call.
 */
package jp.co.norratro.mosta.api.post

import android.content.Context
import jp.co.norratro.mosta.api.Request
import okhttp3.FormBody

/** API　のパス */
private const val PATH = "/api/shop_admin/config/emergency"

/**
 * 緊急停止の変更リクエストクラス.
 */
class PostShopEmergencyReqeust(
    onResponse: () -> Unit,
    emergencyFlag: Boolean,
    context: Context?
) {

    init {
        // Runs in init, so the Request is set up as soon as the class is instantiated. The
        // callback does not read the response and only calls onResponse.
        Request(
            {
                // レスポンス処理.
                onResponse.invoke()
            },
            PATH,
            post(emergencyFlag),
            context)
    }

    /**
     * ポストする値を取得.
     *
     * @return ポストの値
     */
    private fun post(emergencyFlag: Boolean): FormBody {
        return FormBody.Builder()
            // 緊急フラグ
            .add("flag", isEmergency(emergencyFlag))
            .build()
    }

    /**
     * 緊急停止の有無を取得.
     *
     * @return 緊急停止の有無
     */
    private fun isEmergency(emergencyFlag: Boolean): String {
        // Encodes the Boolean as a string field: true gives flag=1 and false gives flag=0.
        return if ( emergencyFlag) "1" else "0"
    }

}
