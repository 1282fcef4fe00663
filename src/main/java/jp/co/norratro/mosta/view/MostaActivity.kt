/*
 * Hosts the app's fragment screens and runs startup. A fresh start chains the server connection,
 * push setup, the unread notice count, the stamp server, the notification permission request and
 * staff auto login, each begun in the previous step's success callback, and hides the progress bar
 * only after the last of them. Back presses are blocked while StaffMenuFragment is on top, and
 * when the last fragment is gone the top screen's layout is restored.
 */
package jp.co.norratro.mosta.view

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.api.get.GetNoticeUnreadRequest
import jp.co.norratro.mosta.login.File
import jp.co.norratro.mosta.login.Server
import jp.co.norratro.mosta.tool.Permission
import jp.co.norratro.mosta.tool.Push
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.custom.StampView
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationMainBar
import jp.co.norratro.mosta.view.custom.navigation.NavigationShopDetailBar
import jp.co.norratro.mosta.view.fragment.staff.StaffMenuFragment
import jp.co.norratro.mosta.view.fragment.user.menu.StaffLoginFragment
import jp.co.norratro.mosta.view.fragment.user.search.ShopDetailFragment

class MostaActivity : AppCompatActivity(R.layout.activity_main) {

    /**
     * 初期表示
     *
     * @param savedInstanceState 保存インスタ
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a fresh start runs setup; on recreation the fragment manager restores the fragments
        // itself, so only the navigation bar check is repeated.
        savedInstanceState.let {
            if (it == null) setup() else isShowNavigationMainBar()
        }
    }

    /**
     * 端末バックボタン無効化
     */
    override fun onBackPressed() {
        // A null from isInactiviBackKey skips the default handling entirely; otherwise the back
        // press goes through and isShowTopLayout checks whether any fragment is left.
        isInactiviBackKey()?.let { super.onBackPressed(); isShowTopLayout() }
    }

    /**
     * アラートタップ
     * @param requestCode 要求番号
     * @param permission パーミッション
     * @param grantResults タップ結果
     */
    override fun onRequestPermissionsResult(requestCode: Int, permission: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults)
        // Permission.isTrigger receives every result, including REQUEST_CODE_PUSH sent by
        // isPermissionPush.
        Permission.isTrigger(this, requestCode, permission, grantResults)
    }

    /**
     * 高速起動
     * */
    private fun setup() {
        // プログレスバー
        ProgressBar.show()
        // ナビゲーションバー
        isShowNavigationMainBar()
        // サーバー接続
        connectAshikaradaServer {
            // プッシュ通知設定
            Push.setup(this)
            // 未読メッセージ
            getUnreadNoticeRequest {
                // スタンプサーバー接続
                connectStampServer {
                    // プッシュ通知許可要求
                    isPermissionPush()
                    // スタッフ自動ログイン
                    isStaffAutoLogin()
                    // プログレスバー
                    ProgressBar.hidden()
                }
            }
        }
    }

    /*
    * ステップ_1
    */

    /** サーバー接続 */
    private fun connectAshikaradaServer(onSuccess: () -> Unit) = Server(onSuccess, this).connect()

    /*
    * ステップ_2
    */

    /** スタンプ接続 */
    internal fun connectStampServer(onSuccess: () -> Unit) = runOnUiThread {
        // Runs on the UI thread because it works on the StampView; onSuccess goes to the view, and
        // the second callback opens ShopDetailFragment with the shop detail token path and the
        // value the view passes.
        findViewById<StampView>(R.id.activity_main_stamp).run {
            connectStampServer(onSuccess, {
                ShopDetailFragment().onShow(Param.GET_SHOP_DETAIL_TOKEN_PATH, it, this@MostaActivity)
            })
        }
    }

    /*
    * ステップ_3
    */

    /** ナビゲーションバーの表示判定 */
    private fun isShowNavigationMainBar() = run {
        // An empty fragment list means the top screen is showing, the only case in which the main
        // navigation bar is shown.
        if (supportFragmentManager.fragments.size == 0) {
            NavigationMainBar.show()
        }
    }

    /*
    * ステップ_4
    */

    /** スタッフ自動ログイン判定 **/
    internal fun isStaffAutoLogin() {
        File.getStaffLogin({
            // Auto login needs the flag set and code, id and password all non-empty; if any one is
            // missing, no screen is opened.
            if (it.autoLoginFlag && it.code.isNotEmpty() && it.id.isNotEmpty() && it.password.isNotEmpty()) {
                // スタッフログイン画面表示
                StaffLoginFragment().onShow(this)
            }
        }, this)
    }

    /*
    * ステップ_5
    */

    /** フラグメントが無くなった時に、トップ画面のボタンや画面配色を戻す処理 */
    private fun isShowTopLayout() = run {
        // Reached after a back press; only when no fragment remains are the logo, main navigation
        // bar and inactive icons brought back, the shop detail bar hidden and the stamp view
        // reconnected with a no-op callback.
        if (supportFragmentManager.fragments.size == 0) {
            // タイトル
            TitleBar.showLogo()
            // ナビゲーション
            NavigationMainBar.show()
            NavigationShopDetailBar.hiddenn()
            findViewById<NavigationMainBar>(R.id.activity_main_navigation_bar).inactiveIcon()
            // スタンプ
            connectStampServer {}
        }
    }

    /*
    * その他
    */

    /** プッシュ_要求 */
    internal fun isPermissionPush() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // request. REQUEST_CODE_PUSH returns through onRequestPermissionsResult to Permission.isTrigger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            Permission.isRequest({}, Manifest.permission.POST_NOTIFICATIONS, Permission.REQUEST_CODE_PUSH, this)
    }

    /** 端末バックキー無効化用処理_(判定) */
    private fun isInactiviBackKey(): Unit? {
        // Returning null blocks the device back key while StaffMenuFragment is the topmost
        // fragment; every other case returns Unit and lets the press through.
        if (supportFragmentManager.fragments.size != 0) {
            (supportFragmentManager.fragments.last() as? StaffMenuFragment)?.let { return null }
        }
        return Unit.run { println("test___2222") }
    }

    /** 未読メッセージ数取得リクエスト */
    private fun getUnreadNoticeRequest(onResponse: () -> Unit) = GetNoticeUnreadRequest({
        // The badge is updated from the response before the startup chain moves on to the stamp
        // server step.
        NavigationMainBar.isShowBadge(it); onResponse()
    }, this)
}
