/*
 * Requests runtime permissions and routes the outcome to the screen that asked. isRequest runs
 * onApproval at once when the permission is already held; otherwise it starts a system request
 * tagged with a request code. isTrigger takes the result arrays. A grant is dispatched by request
 * code to the title bar or to the last fragment, while a denial offers a dialog that opens the
 * app's settings page.
 */
package jp.co.norratro.mosta.tool

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.MostaActivity
import jp.co.norratro.mosta.view.custom.TitleBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.staff.StaffMenuFragment
import jp.co.norratro.mosta.view.fragment.staff.StaffShopInfoFragment
import jp.co.norratro.mosta.view.fragment.staff.push.StaffPushManagerFragment

class Permission {
    companion object {
        // 機能 : トップQRリーダー
        const val REQUEST_CODE_CAMERA_TOP_QR_READER        = 0
        // 機能 : スタッフQRリーダー
        const val REQUEST_CODE_CAMERA_STAFF_QR_READER      = 1
        // 機能 : プッシュ通知
        const val REQUEST_CODE_CAMERA_STAFF_PUSH_MANAGER   = 2
        // 機能 : ショップ情報
        const val REQUEST_CODE_CAMERA_STAFF_SHOP_INFO      = 3
        // 機能 : ストレージ
        const val REQUEST_CODE_FOLDER                      = 4
        // 機能 : プッシュ通知
        const val REQUEST_CODE_PUSH                        = 5

        // 機能 : 許可が下りているかどうか確認
        private fun isApproval(permission: String, context: AppCompatActivity) = when {
           // 機能 : Android 13以降はストレージ書き込み権限を許可済みとみなす
           Build.VERSION_CODES.TIRAMISU <= Build.VERSION.SDK_INT && Manifest.permission.WRITE_EXTERNAL_STORAGE == permission -> true

           else -> ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
        }

        // 機能 : パーミッションの要求
        fun isRequest(
            onApproval : () -> Unit ,
            permission : String     ,
            requestCode: Int        ,
            context    : Context?
        ) = (context as? AppCompatActivity)?.also {
            // A context that is not an AppCompatActivity makes the call return null and do
            // nothing.
            when {
                // On API 33 and later WRITE_EXTERNAL_STORAGE always counts as granted, so that
                // request goes straight to onApproval.
                isApproval(permission, it) -> onApproval.invoke()

                else -> ActivityCompat.requestPermissions(it, arrayOf(permission), requestCode)
            }
        }

        // 機能 : パーミッションの結果
        fun isTrigger(
            appCompatActivity: AppCompatActivity,
            requestCode      : Int              ,
            permission       : Array<out String>,
            result           : IntArray
        ): AppCompatActivity = appCompatActivity.also {
            // A denial shows the settings dialog only above API 22, and nothing is shown on older
            // versions. The message is the notification text for POST_NOTIFICATIONS and the camera
            // text for any other permission.
            when {
                // An empty result, as when the request is interrupted, returns the activity with
                // no dialog.
                result.isEmpty() -> return it

                // Only the first permission's result is examined.
                result[0] == PackageManager.PERMISSION_GRANTED -> {
                    // The onApproval passed to isRequest is not called here; the follow-up action
                    // is chosen from requestCode alone.
                    isResponse(it, requestCode)
                }

                // 機能 : アプリの設定から権限を付与する。
                Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 -> ConfirmDialog(
                    bodyText              = it.getString(
                        when(permission[0]) {
                            // 機能 : カメラ
                            Manifest.permission.CAMERA -> R.string.error_permission_text_01
                            // 機能 : プッシュ通知
                            Manifest.permission.POST_NOTIFICATIONS -> R.string.error_permission_text_02

                            else -> R.string.error_permission_text_01
                        }
                    ),
                    agreeText             = it.getString(R.string.text_116),
                    onAgree               = { settingIntent(it) },
                    showCancelButtonFlag  = true
                ).onShow(it.supportFragmentManager)
            }
        }

        // 機能 : アプリの設定から権限を付与する。
        private fun settingIntent(context: AppCompatActivity) = context.startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${context.packageName}")
            )
        )

        // 機能 : フラグメントの関係なく権限の遷移
        private fun isResponse(context: AppCompatActivity, requestCode: Int) = context.supportFragmentManager.fragments.run {
            // The target is the last fragment in the list, or null when there is none; in that
            // case every fragment-based branch does nothing.
            isFragment(this).also {
                when(requestCode) {
                    // This code ignores the fragment and opens the reader from the title bar,
                    // provided the activity is a MostaActivity.
                    REQUEST_CODE_CAMERA_TOP_QR_READER -> (context as? MostaActivity)?.findViewById<TitleBar>(R.id.activity_main_title_bar)
                        ?.showQrReaderDialog()
                    // Each safe cast yields null when the last fragment is another type. For
                    // example, code 1 with a fragment other than StaffMenuFragment on top shows
                    // nothing.
                    REQUEST_CODE_CAMERA_STAFF_QR_READER -> (it as? StaffMenuFragment)?.showQrReaderDialog()

                    REQUEST_CODE_CAMERA_STAFF_PUSH_MANAGER -> (it as? StaffPushManagerFragment)?.showCameraDialog()

                    REQUEST_CODE_CAMERA_STAFF_SHOP_INFO -> (it as? StaffShopInfoFragment)?.showCameraDialog()

                    // REQUEST_CODE_PUSH has no branch, so a granted notification permission
                    // triggers nothing here.
                    REQUEST_CODE_FOLDER -> (it as? MostaFragment)?.transitionImageFolder()
                }
            }
        }

        // 機能 : フラグメントから最後を選択
        private fun isFragment(fragmentList : List<Fragment>) = if (fragmentList.isEmpty()) null else fragmentList.last()
    }
}
