/*
 * Fetches one push notification by id and returns a Triple through onResponse. The first part is a
 * NoticeModel built from count, subject, body and image. The second and third parts depend on
 * "type": "revisit" gives a from/to pair, and "loyal" gives a list of rank flags. Any other or
 * missing type leaves both null.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONObject

/** プッシュ通知プレビューAPIのエンドポイント */
private const val PATH = "/api/shop_admin/push/"

/*
    変更が終了したプッシュ通知プレビューを参照するAPIをGETする
    @param  onResponse  APIを終えた時に実行する処理
    @param  pushId      push API内のID
    @param  context     コンテキスト
 */
class GetPushPreviewRequest(
    onResponse: (Triple<NoticeModel, Pair<String, String>?, List<String>?>) -> Unit,
    pushId: String,
    context: Context?
) {

    init {

        Request(
            {
                getParam(
                    it,
                    onResponse
                )
            },
            PATH + pushId,
            null,
            context
        )

    }

    private fun getParam(jsonObject: JSONObject, setResponse: (Triple<NoticeModel, Pair<String, String>?, List<String>?>) -> Unit) {

        val getRes = jsonObject.getJSONObject("result")
        // A missing or JSON-null "type" becomes "", which matches neither branch, so both extras
        // come back null.
        val pushType = if (getRes.isNull("type")) "" else getRes.getString("type")

        println(getRes.toString(4))

        setResponse(
            pushDetail(
                getRes,
                pushType
            ))

    }

    private fun pushDetail(
        details: JSONObject,
        getPushType: String
    ): Triple<NoticeModel, Pair<String, String>?, List<String>?> {

        // count is read as an int and sent on as a string; a missing key throws JSONException.
        val count = details.getInt("count").toString()
        val title = details.getString("subject")
        val text = details.getString("body")
        val image = details.getString("image")

        return Triple(
            NoticeModel(
                pushCount = count,
                title = title,
                body = text,
                bodyImage = image
            ),
            isRepeat(details, getPushType),
            isLoyal(details, getPushType)

        )

    }

    private fun isRepeat(details: JSONObject, pushType: String): Pair<String, String>? {

        // from and to are read as ints and converted to strings, for example from 30 and to 60
        // give ("30", "60").
        return if ("revisit" == pushType) {

            Pair(
                details.getInt("from").toString(),
                details.getInt("to").toString()
            )

        } else {
            null
        }

    }

    private fun isLoyal(details: JSONObject, pushType: String): List<String>? {

        return if ("loyal" == pushType) {

            // The list order is fixed as gold, silver, bronze, other. For example, only gold true
            // gives ["1","0","0","0"].
            val gold = isLoyalSend(details.getBoolean("gold"))
            val silver = isLoyalSend(details.getBoolean("silver"))
            val bronze = isLoyalSend(details.getBoolean("bronze"))
            val none = isLoyalSend(details.getBoolean("other"))

            mutableListOf(
                gold,
                silver,
                bronze,
                none
            )

        } else {
            null
        }

    }

    private fun isLoyalSend(flag: Boolean): String {

        return if (flag) {
            "1"
        } else {
            "0"
        }

    }

}
