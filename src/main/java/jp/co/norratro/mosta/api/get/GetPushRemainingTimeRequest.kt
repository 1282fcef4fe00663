/*
 * Asks the server how many push sends remain and passes "date" and "rest" (as a string) to
 * onResponse. The endpoint is chosen from the StaffModel before the request starts.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.StaffModel
import org.json.JSONObject

/*
    プッシュ通知の残数を参照するAPIをGETする
    @param  onResponse  APIを終えた時に実行する処理
    @param  staff       配信先の種類を決めるスタッフ情報
    @param  context     コンテキスト
 */
class GetPushRemainingTimeRequest(
    onResponse: (String, String) -> Unit,
    staff: StaffModel,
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
            isPath(staff),
            null,
            context
        )

    }

    private fun isPath(model: StaffModel): String {

        // pushRepeatDate is checked first, so when both it and pushLoyalList are set the repeat
        // path wins. When both are null the all-users path is used.
        return if (model.pushRepeatDate != null) {

            Param.GET_PUSH_REMAINING_TIME_REPEAT

        } else if (model.pushLoyalList != null) {

            Param.GET_PUSH_REMAINING_TIME_LOYAL

        } else {

            Param.GET_PUSH_REMAINING_TIME_ALL

        }

    }

    private fun getParam(jsonObject: JSONObject, setRes: (String, String) -> Unit) {

        val result = jsonObject.getJSONObject("result")
        val date = result.getString("date")
        val rest = result.getInt("rest").toString()

        setRes(date, rest)

    }

}
