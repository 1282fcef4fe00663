/*
 * Stateless navigation helpers for the app. Fragment moves act only on a MostaActivity's fragment
 * manager, so any other context makes replace and back do nothing. The other functions leave the
 * app through intents: a mail composer, a delayed Custom Tab whose tel, geo or web address is
 * picked by isPath, and the store page.
 */
package jp.co.norratro.mosta.tool

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import android.location.Geocoder
import jp.co.norratro.mosta.api.Param
import jp.co.norratro.mosta.view.MostaActivity
import jp.co.norratro.mosta.view.custom.ProgressBar

/** クラス名文字列 */
private const val CLASS_NAME = "Transition"

/** グーグルストアURL */
private const val URL_GOOGLE_STORE = "https://play.google.com/store/apps/details?id=jp.ashikarada.ashikarada&hl=ja"

class Transition {

    companion object {

        /**
         * Milliseconds the progress bar stays up before app launches the Custom Tab; the bar is
         * hidden right after the launch.
         */
        private const val PROGRESS_BAR_VISIBLE_TIME = 1000L

        /**
         * 画面遷移
         *
         * @param context         コンテキスト
         * @param containerId     表示するフラグメント
         * @param fragment        遷移する画面
         * @param tag             タグ
         */
        fun replace(context: Context?, containerId: Int, fragment: Fragment, tag: String, stockResetFlag: Boolean = false) {

            // Any exception from the transaction is caught and only logged, leaving the current
            // screen unchanged.
            runCatching {

                (context as? MostaActivity)?.supportFragmentManager?.let { fragmentManager ->

                    if (stockResetFlag) {

                        // With a null name and POP_BACK_STACK_INCLUSIVE every back stack entry is
                        // popped, so the new fragment becomes the only entry on the stack.
                        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }

                    val transaction = fragmentManager.beginTransaction()
                    // The tag names both the fragment and its back stack entry; commit runs
                    // asynchronously, so the fragment is not yet attached when replace returns.
                    transaction.replace(containerId, fragment, tag).addToBackStack(tag).commit()
                }

            }.onFailure {

                Error.logcat(CLASS_NAME, "replace", Error.UNKNOWN_TRANSACTION)
            }
        }

        /**
         * バック
         *
         * @param context   コンテキスト
         * @param backCount 数
         */
        fun back(context: Context?, backCount: Int) {

            // Each pass pops only the top entry, so backCount 2 goes back two screens; zero or a
            // negative count does nothing, and a failing pop is silently ignored.
            for (i in 0 until backCount) {

                runCatching {

                    (context as? MostaActivity)?.supportFragmentManager?.let {

                        it.popBackStack(null, 0)
                    }
                }
            }
        }

        /**
         * メール
         *
         * @param title     タイトル
         * @param text      本文
         * @param address   メールアドレス
         */
        fun mail(context: Context?, address: String, title: String, text: String) = Intent().apply {

            action = Intent.ACTION_SENDTO
            data = Uri.parse(Param.MAIL_TO)
            // EXTRA_EMAIL takes a String array, so the single address is wrapped in one.
            putExtra(Intent.EXTRA_EMAIL, arrayOf(address))
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, text)

            context?.startActivity(this)
        }

        /**
         * スマホアプリ
         *
         * @param context   コンテキスト
         * @param web       ウェブアドレス
         * @param tel       電話番号
         * @param area      エリア情報
         */
        fun app(context: Context, web: String = "", tel: String = "", area: String = "") {

            ProgressBar.show()

            // Handler() posts to the calling thread's looper, so the launch, including any
            // geocoding done by isPath, runs on that thread after the delay.
            Handler().postDelayed({

                // ウェブブラウザ起動
                CustomTabsIntent.Builder()

                    .build().launchUrl(context, Uri.parse(isPath(tel, area, web, context)))

                ProgressBar.hidden()

            }, PROGRESS_BAR_VISIBLE_TIME)
        }

        /**
         * ストア
         *
         * @param context   コンテキスト
         */
        fun store(context: Context) = (context as AppCompatActivity).apply {

            // The store page is started before finish and moveTaskToBack; a context that is not an
            // AppCompatActivity throws ClassCastException at the cast.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(URL_GOOGLE_STORE))

            startActivity(intent)

            finish()

            moveTaskToBack(true)
        }

        private fun getLatLng(location: String, context: Context): String {

            // Up to 5 matches are requested but only the first is used. A null or empty result,
            // or a geocoding service that fails (no network, say), gives "0,0".
            runCatching { Geocoder(context).getFromLocationName(location, 5) }.getOrNull()?.let {

                if (it.size != 0) {

                    return "${it[0].latitude},${it[0].longitude}"
                }
            }
            return "0,0"
        }

        private fun isPath(tel: String, area: String, web: String, context: Context): String {

            return when {

                // Tel wins over area and area over web: tel "0312345678" gives "tel:0312345678"
                // even with area set, while area alone gives "geo:?q=" followed by the first
                // match's latitude,longitude, or "geo:?q=0,0" when nothing is found.
                tel.isNotEmpty() -> "tel:$tel"

                area.isNotEmpty() -> "geo:?q=${getLatLng(area , context)}"

                else -> web
            }
        }
    }
}
