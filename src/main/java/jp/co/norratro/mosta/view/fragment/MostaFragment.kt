/*
 * Base class for the app's fragments. It keeps a ShopModel that is written to the instance Bundle
 * on save and read back in onCreate when the fragment is recreated. Lifecycle hooks route to
 * overridable steps. A fresh view runs onSetup and a recreated one runs onRestore, onResume runs
 * onReload while reloadFlag is set, and onDestroy runs onReset. onShow either replaces the
 * container with this fragment or, when reloading or restoring, clears reloadFlag and runs onSetup
 * in place. The request helpers chain the shop detail and point card fetches into shop, and the
 * image picker's OK results go to onResult.
 */
package jp.co.norratro.mosta.view.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.get.GetNoticeUnreadRequest
import jp.co.norratro.mosta.api.get.GetPointCardRequest
import jp.co.norratro.mosta.api.get.GetShopDetailRequest
import jp.co.norratro.mosta.tool.Device
import jp.co.norratro.mosta.tool.Permission
import jp.co.norratro.mosta.tool.Restore.Companion.isRestore
import jp.co.norratro.mosta.tool.Restore.Companion.load
import jp.co.norratro.mosta.tool.Restore.Companion.save
import jp.co.norratro.mosta.tool.Transition
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationShopDetailBar
import jp.co.norratro.mosta.view.model.ShopModel

import kotlin.concurrent.thread

// Fragment共通処理
open class MostaFragment(layoutId: Int) : Fragment(layoutId) {
    companion object {
        /**
         * Held in the companion, so one value is shared by every MostaFragment instance.
         */
        var backupDialogFlag = true  // バックアップダイアログ表示フラグ
    }

    var reloadFlag = false  // リセットフラグ
    var shop = ShopModel()  // 店舗(保存、復元用)

    // カメラ・フォルダ(結果受取)
    private val result = this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only RESULT_OK forwards the returned Intent to onResult; a cancel or any other code is
        // dropped. The launcher is registered as a property initializer, which is during
        // construction, before the fragment is created as the Activity Result API requires.
        when {
            it.resultCode == AppCompatActivity.RESULT_OK -> this.onResult(it.data)
        }
    }

    override fun onCreate(appData: Bundle?) {
        super.onCreate(appData)
        // A non-null Bundle means recreation, so Device setup and the shop load only happen then.
        appData?.let {
            Device.device.setup(this.context)
            appData.load(this.shop)  // 起動中アプリから復帰時(店舗)
        }
    }

    override fun onViewCreated(view: View, appData: Bundle?) {
        super.onViewCreated(view, appData)
        TitleBar.hiddenButton()
        this.context?.let {
            view.background = AppCompatResources.getDrawable(it, R.color.fragment_back_ground)
        }
        when {
            // A null Bundle means a first creation, which runs onSetup; a saved state runs
            // onRestore instead.
            appData == null -> this.onSetup()
            else -> this.onRestore()
        }
    }

    override fun onResume() {
        super.onResume()
        when {
            // reloadFlag is not cleared here. onShow clears it, so onReload runs on each resume
            // until then.
            this.reloadFlag -> this.onReload(context = this.context)
        }
    }

    open fun onReset() {}

    override fun onDestroy() {
        // onReset runs before super.onDestroy, while the fragment is still in its pre-destroy
        // state.
        this.onReset()
        super.onDestroy()
    }

    open fun onRestore() {}

    override fun onSaveInstanceState(appData: Bundle) {
        super.onSaveInstanceState(appData)
        // The shop is written after the base class saves its own state, and onCreate reads it
        // back.
        appData.save(this.shop)  // 起動中アプリへ遷移(店舗)
    }

    /**
     * The Unit? return type lets onShow's reload branch yield this result directly.
     */
    open fun onSetup(): Unit? = null  // 初回起動時

    open fun onReload(
        path: String? = null,
        id: String? = null,
        restoreFlag: Boolean = false,
        context: Context? = null,
    ) {}  // リセット


    // 画表示
    open fun onShow(context: Context?, containerId: Int, tag: String?, resetFlag: Boolean = false, restoreFlag: Boolean = false): Unit? {
        return when {
            // With reloadFlag false and restoreFlag false, this calls Transition.replace with the
            // tag, or "" when the tag is null. With either flag true, reloadFlag is reset, onSetup
            // runs again, and no transition happens.
            !this.reloadFlag && !restoreFlag -> Transition.replace(context, containerId, this, tag ?: "", resetFlag)
            else -> {
                this.reloadFlag = false
                this.onSetup()
            }
        }
    }

    // 写真(フォルダ画面遷移)
    fun transitionImageFolder(): AppCompatActivity? {
        return Permission.isRequest({                   // 外部ストレージへの書き込み権限あり
            this.result.launch(Intent(Intent.ACTION_PICK).apply {
                this.type = "image/*"
            })
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Permission.REQUEST_CODE_FOLDER, this.context)
    }

    // 表示Fragment判定
    fun isTag(): Int {
        // The tag is compared with localized strings, and any other tag falls back to text_14.
        // With a null context both branch values are null, so a null tag would match the first
        // branch and give text_12.
        return when (this.tag) {
            this.context?.getString(R.string.text_12) -> R.string.text_12       // レビュー詳細
            this.context?.getString(R.string.text_13) -> R.string.text_13       // クーポン一覧
            else -> R.string.text_14       // トピックス詳細
        }
    }

    // ナビゲーションバー (表示非表示設定)
    fun hiddenNavigationBar() {
        NavigationMainBar.hidden()
        NavigationShopDetailBar.hiddenn()
    }

    // 復元情報を再リクエスト
    fun getRestoreRequest(onResponse: () -> Unit) {
        // The progress bar stays up across both requests. The shop detail is fetched with
        // restoreFlag true, then the point card, and only then is the bar hidden and onResponse
        // called.
        ProgressBar.show()
        this.getShopDetailRequest({
            this.getPointCardRequest {
                ProgressBar.hidden()
                onResponse()
            }
        }, Param.GET_SHOP_DETAIL_ID_PATH, this.shop.id, this.context, true)
    }

    // 店舗情報を取得 (リセット)
    fun getShopDetailRequest(
        onResponse: () -> Unit,
        path: String,
        id: String?,
        context: Context?,
        restoreFlag: Boolean = false,
    ): GetShopDetailRequest {
        // shop becomes whatever isRestore returns from the response, the current shop and
        // restoreFlag. A null id is sent as "".
        return GetShopDetailRequest({ response ->
            this.shop = response.isRestore(this.shop, restoreFlag)
            onResponse()
        }, path, id ?: "", context)
    }

    // ポイントカード取得(リセット)
    private fun getPointCardRequest(onResponse: () -> Unit): GetPointCardRequest {
        // This reads shop.id when called. In getRestoreRequest that is after the detail response
        // has replaced shop, and the card is set on that new object.
        return GetPointCardRequest({ pointCard ->
            this.shop.pointCard = pointCard
            onResponse()
        }, this.shop.id, this.context)
    }

    // お知らせ未読取得 (リセット)
    fun getUnreadNoticeRequest(): Thread {
        // thread starts the request on a new background thread and returns that Thread. The
        // fetched unread value is passed to the main bar's badge.
        return thread {
            GetNoticeUnreadRequest({
                NavigationMainBar.isShowBadge(it)
            }, this.context)
        }
    }

    // 写真(画像変更)
    open fun onResult(data: Intent?) {}
}
