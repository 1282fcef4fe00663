/*
 * Fetches the push send history for one target group and hands it to onResponse as a list of
 * NoticeModel. The constructor sends the request at once, with the path chosen by isPath from the
 * tag. The callback given to Request passes the reply object to getParam, which reads result.list
 * and maps it through pushHistoryList.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.NoticeModel
import org.json.JSONArray
import org.json.JSONObject

/*
    プッシュ通知の配信履歴をGETする
    @param  onResponse  APIを終えた時に実行する処理
    @param  tag         配信先の種類（文字列リソースID）
    @param  context     コンテキスト
 */
class GetHistoryPushListRequest(
        onResponse: (MutableList<NoticeModel>) -> Unit,
        tag: Int,
        context: Context?
) {
    /**
     * Building the object is what sends the request; the instance keeps no fields, so it need not
     * be held on to.
     */
    init {
        Request(
                { getParam(it, onResponse) },
                isPath(tag),
                null,
                context
        )
    }

    /**
     * text_74 all, text_75 revisit, text_76 loyal; any other tag (text_123, text_135) is the
     * individual history.
     */
    private fun isPath(tag: Int): String {
        return when (tag) {
            R.string.text_74 -> Param.GET_PUSH_HISTORY_ALL_LIST
            R.string.text_75 -> Param.GET_PUSH_HISTORY_REPEAT_IST
            R.string.text_76 -> Param.GET_PUSH_HISTORY_LOYAL_LIST
            else -> Param.GET_PUSH_HISTORY_INDIVIDUAL_LIST
        }
    }

    /**
     * If result or list is missing, getJSONObject or getJSONArray throws JSONException, and
     * onResponse is then not called.
     */
    private fun getParam(json: JSONObject, onResponse: (MutableList<NoticeModel>) -> Unit) {
        val result = json.getJSONObject("result")
        val list = result.getJSONArray("list")
        onResponse(pushHistoryList(list))
    }

    /**
     * One NoticeModel per push in server order; noticeId holds the push id.
     */
    private fun pushHistoryList(json: JSONArray): MutableList<NoticeModel> {
        val res = mutableListOf<NoticeModel>()

        // An empty array gives an empty list; each entry needs push_id, subject and date, or
        // getString throws.
        for (i in 0 until json.length()) {
            val decodee = json.getJSONObject(i)
            val pushId = decodee.getString("push_id")
            val subject = decodee.getString("subject")
            val date = decodee.getString("date")

            res.add(NoticeModel(
                    noticeId = pushId,
                    title = subject,
                    date = date
            ))
        }

        return res
    }
}
