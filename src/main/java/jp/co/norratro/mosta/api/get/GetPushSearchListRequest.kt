/*
 * Posts a user search form to PATH and turns result.data into a list of SearchResultModel in the
 * order the server returns it. The form gets one flag set to "1" plus that search's own fields,
 * chosen by SearchModel.type.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.SearchModel
import jp.co.norratro.mosta.view.model.SearchResultModel
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/** プッシュ通知対象者リスト作成APIのエンドポイント */
private const val PATH = "/api/shop_admin/user_search"

/*
    プッシュ通知対象者を検索するAPIを実行する
    @param  onResponse      APIを終えた時に実行する処理
    @param  search          検索のパターン
    @param  context         コンテキスト
 */
class GetPushSearchListRequest(
    onResponse: (List<SearchResultModel>) -> Unit,
    search: SearchModel,
    context: Context?
) {

    init {

        Request(
            {
                onResponse(
                    getParam(
                        it
                    )
                )
            },
            PATH,
            post(search),
            context
        )

    }

    private fun post(model: SearchModel): FormBody {

        val body = FormBody.Builder()

        // A type not listed here adds no fields, so an empty form is posted.
        when (model.type) {

            "custom_user_id_search_flag" -> {

                body.add("custom_user_id_search_flag", "1")
                body.add("custom_user_id", model.userId)

            }

            "member_no_search_flag" -> {

                body.add("member_no_search_flag", "1")
                // Member-number search sends both ends of the range, from and to.
                body.add("member_no_from", model.mostaIdFrom)
                body.add("member_no_to", model.mostaIdTo)

            }

            "user_name_search_flag" -> {

                body.add("user_name_search_flag", "1")
                body.add("user_name", model.userName)

            }

            "comment_search_flag" -> {

                body.add("comment_search_flag", "1")
                body.add("comment", model.remarks)

            }

        }

        return body.build()

    }

    private fun getParam(jsonObject: JSONObject): List<SearchResultModel> {

        return individualSearchResultList(
            jsonObject
                .getJSONObject("result")
                .getJSONArray("data")
        )

    }

    private fun individualSearchResultList(resultArray: JSONArray): List<SearchResultModel> {

        val resultList = mutableListOf<SearchResultModel>()

        // An empty data array gives an empty list. Each entry must hold all four keys as strings,
        // or getString throws JSONException and no list is returned.
        for (i in 0 until resultArray.length()) {

            val resultData = resultArray.getJSONObject(i)
            val mostaId = resultData.getString("member_no")
            val userId = resultData.getString("custom_user_id")
            val userName = resultData.getString("user_name")
            val remarks = resultData.getString("comment")

            resultList.add(
                SearchResultModel(
                    mostaId = mostaId,
                    userId = userId,
                    userName = userName,
                    remarks = remarks
                )
            )

        }

        return resultList

    }

}
