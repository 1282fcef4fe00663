/*
 * Gathers terminal, OS, app, locale and display values into one shared, mutable Device kept in the
 * companion's device. setup fills those fields synchronously from the context. When a callback is
 * given, it then chains File.getUserId and key.setup, passing the callback on. userId is therefore
 * set only inside that chain, and without a callback userId and key stay untouched.
 */
package jp.co.norratro.mosta.tool

import android.content.Context
import android.os.Build
import android.provider.Settings
import androidx.core.content.pm.PackageInfoCompat
import java.util.Locale
import jp.co.norratro.mosta.login.File
import jp.co.norratro.mosta.login.Key

private const val CLASS_NAME = "Device"

// 端末情報
class Device {
    val key = Key()
    var terminalId : String     = ""
    var userId : String         = ""
    var sessionId : String      = ""
    var model: String           = ""
    var osVer: Int              = 0
    var appVer: String          = ""
    var language: String        = ""
    var displayWidht: Int       = 0
    var displayHeight: Int      = 0

    // データのセットアップ
    fun setup(context: Context?, onSuccess: ((Boolean) -> Unit)? = null) {
        // 呼び出し元のチェック
        context ?: run {
            // A null context logs and returns before any field changes, so onSuccess is never
            // invoked.
            Error.logcat(CLASS_NAME, "setup", Error.UNKNOWN_CONTEXT); return
        }

        // 端末ID
        terminalId = Settings.Secure.getString(context.contentResolver,
            Settings.Secure.ANDROID_ID)

        // 機種
        model = Build.MODEL

        // OSバージョン
        osVer = Build.VERSION.SDK_INT

        // アプリバージョン
        appVer = PackageInfoCompat.getLongVersionCode(
            context.packageManager.getPackageInfo(context.packageName, 0))
            .toInt().toString()

        // 言語設定
        language = Locale.getDefault().language

        // ディスプレイ情報
        displayWidht = context.resources.displayMetrics.widthPixels
        // Width and height are in pixels, read from the current resources.
        displayHeight = context.resources.displayMetrics.heightPixels

        // リスナーがある場合はユーザーIDと鍵の連鎖処理
        onSuccess ?.let {
            // ユーザーIDの取得または新規作成
            File.getUserId({ userId ->
                // ユーザーIDを保持
                this.userId = userId
                // 鍵の取得または新規作成
                key.setup(onSuccess, context)
            }, context)
        }
    }

    companion object {
        /**
         * This is a var, so assigning a new Device discards every value an earlier setup stored.
         */
        var device = Device()
    }
}
