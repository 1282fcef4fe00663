/*
 * Fetches one shop's detail and maps the reply onto a ShopModel, including its benefit stages and
 * chain shops. The constructor passes Request a path built from the given path and id, no body,
 * and a callback into getParam, which unwraps result and hands it to shopDetail. context is kept
 * as a property because isNotice formats resource text with it after construction.
 */
package jp.co.norratro.mosta.api.get

import android.content.Context
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.Request
import jp.co.norratro.mosta.view.model.BenefitModel
import jp.co.norratro.mosta.view.model.ShopModel
import org.json.JSONArray
import org.json.JSONObject

class GetShopDetailRequest(

    onResponse: (ShopModel) -> Unit,
    path: String,
    id: String,
    private val context: Context?)
{
    init {

        Request(

            { json -> getParam(json, onResponse) },
            isPath(path,id),
            null,
            context)

    }

    // Private

    private fun isPath(path: String, id: String) =

        (path == Param.GET_SHOP_DETAIL_ID_PATH || path == Param.GET_SHOP_DETAIL_QR_PATH).let {

            // Either way the id is appended directly to the path with no separator, so the
            // caller's path must already end where the id belongs.
            if (it)
                "$path$id"
            else
                "$path$id"

        }
    private fun getParam(json: JSONObject, onResponse: (ShopModel) -> Unit) {

        // A missing result object throws JSONException, and onResponse is then not called.
        json.getJSONObject("result").let { result ->

            println(result.toString(4))

            onResponse(shopDetail(result))

        }

    }

    private fun shopDetail(json: JSONObject): ShopModel {

        // Each getString throws JSONException when its key is absent, so one missing field aborts
        // the whole mapping.
        val id = json.getString("id")
        val merchantId = json.getString("merchant_id")
        val ashikaradaId = json.isAshikaradaId()
        val useOnePoint = json.isOnePointFlag()
        val useTermsFlag = json.isTerms()
        val shopPhoto = json.getString("image")
        val shopCode = json.getString("code")
        val shopName = json.getString("name")
        val shopCatch = json.getString("catch")
        val shopNotice = json.isNotice()
        val pairAppointment = json.info()
        // bonus is read twice: its text becomes the conditions, and its stage array becomes
        // benefitList below.
        val comment = json.getJSONObject("bonus").getString("text")
        val point = json.getString("point")
        val address = json.area()
        val tel = json.getString("tel")
        val url = json.getString("url")
        val openHoliday = json.getString("holiday")
        val openHours = json.getString("business_hours")
        val termVersion = json.getString("user_terms_version")
        val acceptedTermVersion = json.getString("accepted_user_terms_version")
        val benefitList = json.getJSONObject("bonus").benefitList()
        val chainShopList = json.getJSONArray("chain_shops").chainShopList()

        return ShopModel(
            id = id,
            stampId = merchantId,
            ashikaradaId = ashikaradaId,
            onePointFlag = useOnePoint,
            useTermsFlag = useTermsFlag,
            imageDetail = shopPhoto,
            shopCode = shopCode,
            name = shopName,
            outline = shopCatch,
            notice = shopNotice,
            info = pairAppointment,
            conditions = comment,
            point = point,
            area01 = address,
            tel = tel,
            web = url,
            holiday = openHoliday,
            time = openHours,
            termsShopVer = termVersion,
            termsAgreeVer = acceptedTermVersion,
            benefitList = benefitList,
            chainShopList = chainShopList
        )

    }

    /**
     * Stages are numbered from one by position, so the first element of stage becomes BenefitModel
     * "1" with that element's point and text.
     */
    private fun JSONObject.benefitList(): MutableList<BenefitModel> {

        val list = mutableListOf<BenefitModel>()

        getJSONArray("stage").let {

            for (i in 0 until it.length()) {

                it.getJSONObject(i).apply {

                    list.add(
                        BenefitModel(

                            (i + 1).toString(),
                            getString("point"),
                            getString("text")))

                }

            }

        }

        return list

    }

    /**
     * Chain shops carry only id, image and name; every other ShopModel field keeps its default.
     */
    private fun JSONArray.chainShopList(): MutableList<ShopModel> {

        val list = mutableListOf<ShopModel>()

        for (i in 0 until this.length()) {

            this.getJSONObject(i).apply {

                list.add(
                    ShopModel(
                        id = getString("id"),
                        imageDetail = getString("image"),
                        name = getString("name")))

            }

        }

        return list

    }

    /**
     * org.json's getString gives the text null for a JSON null, and that text becomes an empty
     * string here.
     */
    private fun JSONObject.isAshikaradaId() =

        getString("member_no").let {

            if (it == "null") "" else it

        }

    /**
     * With no context this is an empty string; otherwise text_05 is formatted with text_07 when
     * unread_news_count is exactly "0" and with text_06 for any other value.
     */
    private fun JSONObject.isNotice() =

        context?.let {

            getString("unread_news_count").let { unreadCount ->

                if (unreadCount == "0")

                    it.getString(R.string.text_05, it.getString(R.string.text_07))

                else

                    it.getString(R.string.text_05, it.getString(R.string.text_06))

            }

        } ?: ""

    /**
     * Only the exact string "1" counts as true, so "0", "true" or a JSON null all give false.
     */
    private fun JSONObject.isTerms() = getString("use_user_terms") == "1"

    private fun JSONObject.isOnePointFlag() = getString("single_point_only") == "1"

    private fun JSONObject.info() =

        Pair(getString("reservation_tel"), getString("reservation_url"))

    /**
     * The two parts are joined with nothing between them, so "A" and "B" give "AB".
     */
    private fun JSONObject.area() = getString("address") + getString("address2")

}
