/*
 * Shows a staff screen for editing a shop's details and sends each edit to the server one field at
 * a time. onShow fetches the whole shop record, whose reply replaces shop.staff.shopInfo. onSetup
 * then copies that cached record into the views and binds the emergency switch, the text buttons,
 * the period item and up to five benefit items. Each edit opens a dialog and sends a request whose
 * path is a string resource id; the shown text or image changes only in that request's response
 * callback. Two flags remember whether a camera or folder pick targets the list image or the
 * detail image until its result returns.
 */
package jp.co.norratro.mosta.view.fragment.staff

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import java.io.File

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.post.PostManagerShopInfoReqeust
import jp.co.norratro.mosta.api.post.PostManagerShopPeriodReqeust
import jp.co.norratro.mosta.api.post.PostShopEmergencyReqeust
import jp.co.norratro.mosta.tool.Bitmap
import jp.co.norratro.mosta.tool.Coil
import jp.co.norratro.mosta.tool.Permission
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.StaffShopInfoBenefitItem
import jp.co.norratro.mosta.view.custom.StaffShopInfoPeriodItem
import jp.co.norratro.mosta.view.dialog.CameraDialog
import jp.co.norratro.mosta.view.dialog.EditTextDialog
import jp.co.norratro.mosta.view.dialog.SelectNumberDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment

/**
 * 店舗情報画面フラグメントクラス
 */
class StaffShopInfoFragment : MostaFragment(R.layout.fragment_staff_shop_info) {
    /** 画面表示 */
    fun onShow(context: Context?, restoreFlag: Boolean = false) {
        // The progress bar stays up until the full shop record has come back and been cached,
        // because the inherited onShow below shows this screen, and onSetup reads only the cache.
        ProgressBar.show()
        // No path is given, so it defaults to 0, the one case where postManagerShopInfoReqeust
        // replaces shop.staff.shopInfo with the reply.
        postManagerShopInfoReqeust({
            ProgressBar.hidden()
            // This is the inherited overload: it places the screen in the top container with the
            // text_50 title and passes restoreFlag through unchanged.
            onShow(
                context,
                R.id.activity_main_container_top,
                context?.getString(R.string.text_50),
                restoreFlag = restoreFlag
            )
        }, context)
    }

    /** 画面復元 */
    override fun onRestore() {
        // Restoring runs the same fetch as a first show, so a restored screen shows fresh server
        // data rather than stale cached data.
        onShow(context, true)
    }

    /** 画面結果コールバック */
    override fun onResult(intent: Intent?) {
        ProgressBar.show()
        // If the intent or its data is null, or the content gives no image file, nothing is sent
        // and the shown picture stays.
        shop.staff.pushPhotoFile = if (intent != null && intent.data != null) {
            // The URI is turned into a File so it can be uploaded; the URI itself is kept for the
            // preview set in the callback below.
            with(Bitmap) { intent.data!!.toFile(context) }
        } else {
            null
        }
        // When there is no file, the progress bar must be hidden here, because no request runs
        // whose callback would hide it.
        if (shop.staff.pushPhotoFile == null) { ProgressBar.hidden(); return }
        postManagerShopInfoReqeust({
            ProgressBar.hidden()
            // The callback may arrive off the main thread, so the view change is posted to the UI
            // thread.
            activity?.runOnUiThread {
                // folderButtonFlag was set by the folder button that started the pick: true means
                // the list image, false means the detail image.
                if (folderButtonFlag) {
                    view!!.findViewById<ImageView>(R.id.staff_shop_info_image_list)
                        .setImageURI(intent?.data)
                } else {
                    view!!.findViewById<ImageView>(R.id.staff_shop_info_image_detail)
                        .setImageURI(intent?.data)
                }
            }
        }, context, when {
            // This path picks which server field the upload fills and must match the ImageView
            // updated above; text_112 goes with the list image, text_113 with the detail image.
            folderButtonFlag -> R.string.text_112
            else -> R.string.text_113
        }, imageFile = shop.staff.pushPhotoFile)
    }

    /** 画面設定 */
    override fun onSetup() =
        activity?.runOnUiThread {
            // Every value comes from the cache filled by the path-0 fetch in onShow, so onSetup
            // must not run before that fetch has completed.
            val shopInfo = shop.staff.shopInfo
            view!!.findViewById<TextView>(R.id.staff_shop_info_shop_name).text = shopInfo.name
            view!!.findViewById<TextView>(R.id.staff_shop_info_outline).text = shopInfo.outline
            view!!.findViewById<TextView>(R.id.staff_shop_info_area_01).text = shopInfo.area01
            view!!.findViewById<TextView>(R.id.staff_shop_info_area_02).text = shopInfo.area02
            view!!.findViewById<TextView>(R.id.staff_shop_info_tel).text = shopInfo.tel
            view!!.findViewById<TextView>(R.id.staff_shop_info_holiday).text = shopInfo.holiday
            view!!.findViewById<TextView>(R.id.staff_shop_info_time).text = shopInfo.time
            // This is the Pair overload of setup. It fills the period item and binds its tap,
            // which may open a number dialog.
            setup(shopInfo.piriod)
            view!!.findViewById<TextView>(R.id.staff_shop_info_condition).text = shopInfo.condition
            // This is the benefit-list overload of setup. The list passed is the cached list
            // itself, so later point and name edits change it in place.
            setup(shopInfo.benefitList)
            val imageList =
                view!!.findViewById<ImageView>(R.id.staff_shop_info_image_list)
            // Both images are loaded from the values held in the cache. After an upload, the new
            // picture is shown straight from the local URI or bitmap instead.
            with(Coil) { imageList.show(shopInfo.imageList) }
            val imageDetail =
                view!!.findViewById<ImageView>(R.id.staff_shop_info_image_detail)
            with(Coil) { imageDetail.show(shopInfo.imageDetail) }
            // The listeners are bound only after the views are filled, so each button's dialog
            // starts with the current value as its hint.
            setupSwitch()
            button()
        }

    /** 緊急SW設定 */
    private fun setupSwitch() {
        setupEmergencySwitch(this)
    }

    /** 緊急SW設定 */
    private fun setupEmergencySwitch(fragment: StaffShopInfoFragment): SwitchCompat {
        val switch = fragment.view!!.findViewById<SwitchCompat>(
            R.id.staff_shop_info_emergency_switch
        )
        // The checked state is set from the cache before the listener is attached. This assignment
        // therefore cannot trigger the listener attached on the next line.
        switch.isChecked = fragment.shop.staff.shopInfo.emergencyFlag
        switch.setOnCheckedChangeListener { _, isChecked ->
            ProgressBar.show()
            // The flag is written to the cache before the request is built, because
            // postShopEmergencyReqeust reads shopInfo.emergencyFlag at that moment. Reversing
            // these two lines would send the old state.
            fragment.shop.staff.shopInfo.emergencyFlag = isChecked
            fragment.postShopEmergencyReqeust {
                ProgressBar.hidden()
            }
        }
        // The returned switch is not used by setupSwitch.
        return switch
    }

    /** 店舗名ボタン上のタップを設定 */
    private fun bindShopNameButton(fragment: StaffShopInfoFragment) {
        // Like the seven text buttons that follow, this handler opens an edit dialog titled and
        // keyed by one string resource, with the field's current text as its hint. On agree,
        // reqeust sends the new value and writes it to the TextView only after the server replies.
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_shop_name_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_shop_name)
                        fragment.reqeust(textView, it, R.string.text_104)
                    }
                val editTextTitle = fragment.getString(R.string.text_104)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_shop_name).text.toString()
                )
            }
    }

    /** 概要ボタン上のタップを設定 */
    private fun bindOutlineButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_outline_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_outline)
                        fragment.reqeust(textView, it, R.string.text_105)
                    }
                val editTextTitle = fragment.getString(R.string.text_105)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_outline).text.toString()
                )
            }
    }

    /** 地区01ボタン上のタップを設定 */
    private fun bindArea01Button(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_area_01_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_area_01)
                        fragment.reqeust(textView, it, R.string.text_106)
                    }
                val editTextTitle = fragment.getString(R.string.text_106)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_area_01).text.toString()
                )
            }
    }

    /** 地区02ボタン上のタップを設定 */
    private fun bindArea02Button(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_area_02_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_area_02)
                        fragment.reqeust(textView, it, R.string.text_107)
                    }
                val editTextTitle = fragment.getString(R.string.text_107)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_area_02).text.toString()
                )
            }
    }

    /** TELボタン上のタップを設定 */
    private fun bindTelButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_tel_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_tel)
                        fragment.reqeust(textView, it, R.string.text_108)
                    }
                val editTextTitle = fragment.getString(R.string.text_108)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_tel).text.toString()
                )
            }
    }

    /** 定休日ボタン上のタップを設定 */
    private fun bindHolidayButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_holiday_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_holiday)
                        fragment.reqeust(textView, it, R.string.text_110)
                    }
                val editTextTitle = fragment.getString(R.string.text_110)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_holiday).text.toString()
                )
            }
    }

    /** 時間ボタン上のタップを設定 */
    private fun bindTimeButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_time_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_time)
                        fragment.reqeust(textView, it, R.string.text_111)
                    }
                val editTextTitle = fragment.getString(R.string.text_111)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_time).text.toString()
                )
            }
    }

    /** 条件ボタン上のタップを設定 */
    private fun bindConditionButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_condition_button)
            .setOnClickListener {
                val onAgree: (String) -> Unit =
                    {
                        val textView = fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_condition)
                        fragment.reqeust(textView, it, R.string.text_152)
                    }
                val editTextTitle = fragment.getString(R.string.text_152)
                fragment.showEditTextDialog(
                    onAgree,
                    editTextTitle,
                    fragment.view!!.findViewById<TextView>(R.id.staff_shop_info_condition).text.toString()
                )
            }
    }

    /** Listカメラボタン上のタップを設定 */
    private fun bindImageListCameraButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_image_list_camera_button)
            .setOnClickListener {
                // The flag must be set before the dialog opens, because the CameraDialog callback
                // reads it when the photo arrives to pick both the target view and the path.
                fragment.cameraButtonFlag = true
                fragment.showCameraDialog()
            }
    }

    /** 詳細カメラボタン上のタップを設定 */
    private fun bindImageDetailCameraButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_image_detail_camera_button)
            .setOnClickListener {
                fragment.cameraButtonFlag = false
                fragment.showCameraDialog()
            }
    }

    /** Listフォルダボタン上のタップを設定 */
    private fun bindImageListFolderButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_image_list_folder_button)
            .setOnClickListener {
                // onResult reads this flag when the picked image returns, so it must be set before
                // transitionImageFolder.
                fragment.folderButtonFlag = true
                fragment.transitionImageFolder()
            }
    }

    /** 詳細フォルダボタン上のタップを設定 */
    private fun bindImageDetailFolderButton(fragment: StaffShopInfoFragment) {
        fragment.view!!.findViewById<FrameLayout>(R.id.staff_shop_info_image_detail_folder_button)
            .setOnClickListener {
                fragment.folderButtonFlag = false
                fragment.transitionImageFolder()
            }
    }

    /** ボタン上のタップを設定 */
    private fun button() {
        // Each helper finds its button in the current view, so button() must run after the view
        // exists. Running it again replaces the listeners rather than adding to them.
        bindShopNameButton(this)
        bindOutlineButton(this)
        bindArea01Button(this)
        bindArea02Button(this)
        bindTelButton(this)
        bindHolidayButton(this)
        bindTimeButton(this)
        bindConditionButton(this)
        bindImageListCameraButton(this)
        bindImageDetailCameraButton(this)
        bindImageListFolderButton(this)
        bindImageDetailFolderButton(this)
    }

    /** 期間タイトルから期間種別（"1"/"2"/"0"）を取得 */
    private fun setupRequestIsType(
        periodTitle: String,
        fragment: StaffShopInfoFragment
    ): String {
        // The title is compared with localized strings, so it must be the exact text the period
        // item passed back. If context is null, both comparisons fail and the result is "0".
        return when (periodTitle) {
            // For example, a title equal to text_148 gives "1", a title equal to text_149 gives
            // "2", and any other title, text_147 included unless it has the same text, gives "0".
            fragment.context?.getString(R.string.text_148) -> "1"
            fragment.context?.getString(R.string.text_149) -> "2"
            else -> "0"
        }
    }

    /** 開始期間更新リクエスト送信 */
    private fun setupRequest(
        period: Pair<String, String>,
        fragment: StaffShopInfoFragment
    ) {
        ProgressBar.show()
        // period.first, the title, is turned into the type code, and period.second, the month
        // count, is sent as is.
        fragment.postManagerShopPeriodReqeust({
            // The cache is changed only on success, so a failed request leaves the period shown
            // before.
            fragment.shop.staff.shopInfo.piriod = period
            fragment.activity?.runOnUiThread {
                // Redrawing calls setup again, which rebinds the item's tap callback along with
                // the new values.
                fragment.setup(fragment.shop.staff.shopInfo.piriod)
            }
            // Here the progress bar is hidden after the UI update is posted, not before as in the
            // other callbacks.
            ProgressBar.hidden()
        }, setupRequestIsType(period.first, fragment), period.second)
    }

    /** 開始期間アイテムを設定 */
    private fun setup(period: Pair<String, String>) {
        view!!.findViewById<StaffShopInfoPeriodItem>(R.id.staff_shop_info_period).setup(
            {
                // The item passes back the tapped title. The text_147 entry is sent at once with
                // month "0"; any other title asks for a month first.
                when (it) {
                    context?.getString(R.string.text_147) -> {
                        setupRequest(Pair(it, "0"), this)
                    }
                    else -> {
                        val onAgree: (String) -> Unit = { month ->
                            setupRequest(Pair(it, month), this)
                        }
                        // text_150 is a format string that receives the tapped title; the month
                        // choices run up to Param.SPINNER_MAX_POINT_SHOP_INFO_DAY.
                        val dialogTitle: String = getString(R.string.text_150, it)
                        showSelectNumberDialog(onAgree, dialogTitle, Param.SPINNER_MAX_POINT_SHOP_INFO_DAY)
                    }
                }
            }, period
        )
    }

    /** 待遇アイテムリストを設定 */
    private fun setup(benefitList: MutableList<Triple<String, String, String>>) {
        // There are exactly five slots, so benefitList may hold at most five entries; a sixth
        // would index past itemList. Slots beyond the list's size keep whatever they showed
        // before.
        val itemList = mutableListOf(
            this.view!!.findViewById<StaffShopInfoBenefitItem>(R.id.staff_shop_info_benefit_item_01),
            this.view!!.findViewById<StaffShopInfoBenefitItem>(R.id.staff_shop_info_benefit_item_02),
            this.view!!.findViewById<StaffShopInfoBenefitItem>(R.id.staff_shop_info_benefit_item_03),
            this.view!!.findViewById<StaffShopInfoBenefitItem>(R.id.staff_shop_info_benefit_item_04),
            this.view!!.findViewById<StaffShopInfoBenefitItem>(R.id.staff_shop_info_benefit_item_05)
        )
        for (i in 0 until benefitList.size) {
            // Both tap handlers capture the slot index i, which is the position sent with the
            // request.
            itemList[i]!!.setup(
                setupOnClickPoint(itemList[i]!!, this, benefitList, i),
                setupOnClickName(itemList[i]!!, this, i),
                benefitList[i]
            )
        }
    }

    /** 待遇アイテムポイント設定onClickListener取得 */
    private fun setupOnClickPoint(
        item: StaffShopInfoBenefitItem,
        fragment: StaffShopInfoFragment,
        benefitList: MutableList<Triple<String, String, String>>,
        position: Int
    ): () -> Unit {
        // Each tap builds a fresh onAgree, so position and benefitList are read when the point is
        // chosen, not when the listener was bound.
        return {
            val onAgree: (String) -> Unit = { point ->
                ProgressBar.show()
                postManagerShopInfoReqeust({
                    ProgressBar.hidden()
                    // Adding at position and then removing the entry that shifted to position + 1
                    // replaces just the point. For example, [A, B, C] with position 1 and point
                    // "5" becomes [A, B', B, C] and then [A, B', C].
                    benefitList.add(
                        position,
                        Triple(benefitList[position].first, point, benefitList[position].third)
                    )
                    // The name and the first field are copied from the old entry, so only the
                    // second field changes.
                    benefitList.removeAt(position + 1)
                    fragment.activity?.runOnUiThread {
                        // Every slot is redrawn from the edited list, and each one gets new
                        // listeners bound to the same list.
                        fragment.setup(benefitList)
                    }
                }, item.context, R.string.text_154, position, point)
            }
            // text_154 is both the dialog title and the request path; the position tells the
            // server which benefit to change.
            val dialogTitle: String = item.context.getString(R.string.text_154)
            // Point choices run up to Param.SPINNER_MAX_POINT_SHOP_INFO_BENEFIT.
            fragment.showSelectNumberDialog(onAgree, dialogTitle, Param.SPINNER_MAX_POINT_SHOP_INFO_BENEFIT)
        }
    }

    /** 待遇アイテム名前設定onClickListener取得 */
    private fun setupOnClickName(
        item: StaffShopInfoBenefitItem,
        fragment: StaffShopInfoFragment,
        position: Int
    ): () -> Unit {
        // The hint is read from the item's own name text when tapped, so it shows the last value
        // that succeeded.
        return {
            val onAgree: (String) -> Unit =
                { benefitName ->
                    val textView =
                        item.findViewById<TextView>(R.id.staff_shop_info_benefit_name_text)
                    fragment.reqeust(textView, benefitName, R.string.text_155, position)
                    // The cached list keeps the name too, since a point change redraws every item
                    // from it.
                    fragment.shop.staff.shopInfo.benefitList.let { it[position] = it[position].copy(third = benefitName) }
                }
            // text_155 titles the dialog and is also the path passed to reqeust for benefit names.
            val editTextTitle = fragment.getString(R.string.text_155)
            fragment.showEditTextDialog(
                onAgree,
                editTextTitle,
                item.findViewById<TextView>(R.id.staff_shop_info_benefit_name_text).text.toString()
            )
        }
    }

    /** 項目を更新し、成功後にテキストへ反映 */
    fun reqeust(
        view: TextView,
        value: String,
        path: Int,
        benefitItemPosi: Int = 0
    ) {
        // For ordinary fields benefitItemPosi keeps its default of 0; only benefit names pass a
        // real position.
        ProgressBar.show()
        postManagerShopInfoReqeust({
            // The path is never 0 here, so the cached shopInfo is not replaced. Only the TextView
            // changes, and only on success.
            ProgressBar.hidden()
            // view here is the TextView parameter, not the fragment's root view.
            activity?.runOnUiThread {
                view.text = value
            }
        }, view.context, path, benefitItemPosi, value)
    }

    /** カメラボタンフラグ */
    internal var cameraButtonFlag: Boolean = false

    /** フォルダボタンフラグ */
    private var folderButtonFlag: Boolean = false

    /** 編集テキストダイアログ表示 */
    fun showEditTextDialog(onAgree: (String) -> Unit, title: String, hint: String) =
        EditTextDialog(onAgree, title, hint).onShow(this.childFragmentManager)

    /** 番号選択ダイアログ表示 */
    fun showSelectNumberDialog(
        onClickItem: (String) -> Unit,
        title: String,
        maxNumber: Int
    ) =
        SelectNumberDialog(onClickItem, title, maxNumber).onShow(this.childFragmentManager)

    /** カメラダイアログ表示 */
    fun showCameraDialog() {
        // The dialog returns both a bitmap for the preview and a file for the upload, and it is
        // shown with this screen's camera permission request code.
        CameraDialog({ photoImage, file ->
            ProgressBar.show()
            postManagerShopInfoReqeust({
                ProgressBar.hidden()
                activity?.runOnUiThread {
                    // cameraButtonFlag was set by whichever camera button opened this dialog.
                    if (cameraButtonFlag) {
                        view!!.findViewById<ImageView>(R.id.staff_shop_info_image_list)
                            .setImageBitmap(photoImage)
                    } else {
                        view!!.findViewById<ImageView>(R.id.staff_shop_info_image_detail)
                            .setImageBitmap(photoImage)
                    }
                }
            }, context, when {
                // As in onResult, this choice must match the ImageView updated above: text_112
                // goes with the list image and text_113 with the detail image.
                cameraButtonFlag -> R.string.text_112
                else -> R.string.text_113
            }, imageFile = file)
        }).show(context, this.childFragmentManager, Permission.REQUEST_CODE_CAMERA_STAFF_SHOP_INFO)
    }

    /** 緊急切替リクエスト取得 */
    private fun postShopEmergencyReqeust(onResponse: () -> Unit) = PostShopEmergencyReqeust(
        onResponse,
        shop.staff.shopInfo.emergencyFlag,
        context
    )

    /** 開始期間再設定リクエスト取得 */
    private fun postManagerShopPeriodReqeust(
        onResponse: () -> Unit,
        periodType: String,
        month: String
    ) = PostManagerShopPeriodReqeust(onResponse, periodType, month, context)

    /** アイテム再設定リクエスト取得 */
    private fun postManagerShopInfoReqeust(
        onResponse: () -> Unit,
        context: Context?,
        path: Int = 0,
        benefitItemPosi: Int = 0,
        item: String = "",
        imageFile: File? = null
    ) = PostManagerShopInfoReqeust(
        {
            // Path 0 is used only by the full fetch in onShow, and then the reply replaces the
            // whole cached shopInfo. Field edits use a resource id as the path and leave the cache
            // alone, updating only the view.
            if (path == 0) {
                shop.staff.shopInfo = it
            }
            // onResponse runs after the cache update, so callbacks like the one in onShow already
            // see the new record when onSetup runs.
            onResponse()
        },
        context,
        item,
        imageFile,
        path,
        benefitItemPosi
    )
}
