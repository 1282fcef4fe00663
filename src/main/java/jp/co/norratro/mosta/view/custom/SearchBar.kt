/*
 * A search field paired with a cancel button that slides in and out. Callers run setup once after
 * inflation. It sets visibility, wires Enter to the search callback, and wires focus to showing
 * the cancel button. Showing saves the current field width in restoreWidth, shrinks the field by a
 * fixed amount, then scales the button in. Tapping cancel clears and unfocuses the field, hides
 * the keyboard, scales the button out, animates the field back to the saved width and invokes the
 * cancel callback.
 */
package jp.co.norratro.mosta.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.tool.Animation.Companion.scaleAnimation
import jp.co.norratro.mosta.tool.Animation.Companion.widthAnimation
import jp.co.norratro.mosta.tool.Keyboard.Companion.enterKeyListener
import jp.co.norratro.mosta.tool.Keyboard.Companion.focusListener
import jp.co.norratro.mosta.tool.Keyboard.Companion.hiddenKeyboard

// 定数
// キャンセルボタン表示時に検索バーを縮める幅
private const val ANIM_SPACE_CANCEL = 225

// キャンセルボタンアニメーションのスケール値
private const val ANIM_BEFORE_CANCEL = 0.0f // 表示前
private const val ANIM_AFTER_CANCEL = 1.0f // 表示後

// アニメーションの時間
// キャンセルボタン
private const val ANIM_TIME_CANCEL_SCALE = 150L

// 検索バーの幅
private const val ANIM_TIME_SEARCH_WIDTH = 175L

class SearchBar : FrameLayout {

    // カスタムクラスのコンストラクタ
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs)

    /**
     * Field width captured just before shrinking, which hiddenCancelButton animates back to; it
     * only holds a meaningful value after showCancelButton has run.
     */
    private var restoreWidth: Int = 0 //アニメーション時

    init {
        inflate(context, R.layout.custom_search_bar, this)
    }

    fun setup(onSearch: (String) -> Unit, onCancel: () -> Unit, showFlag: Boolean) {
        //　初期化
        isFocusable = true
        isFocusableInTouchMode = true

        isShow(showFlag)
        search(onSearch)
        cancelButton(onCancel)
    }

    private fun search(function: (String) -> Unit): EditText =
            with(findViewById<EditText>(R.id.search)) {
                // Enterキーの検知
                enterKeyListener({
                    // Inside with, findViewById resolves on the EditText itself, which matches its
                    // own id, so the text is read at the moment Enter is pressed.
                    function(findViewById<EditText>(R.id.search).text.toString())
                })
                // フォーカスの検知
                focusListener({
                    //キャンセルボタンがGONEなら表示する
                    if (this@SearchBar.findViewById<TextView>(R.id.cancel).getVisibility() == GONE) {
                        // ボタン表示アニメーション
                        showCancelButton()
                    }

                })

                this
            }

    /**
     * キャンセルボタン
     * @param function
     */
    private fun cancelButton(function: () -> Unit) {
        findViewById<TextView>(R.id.cancel).setOnClickListener {
            findViewById<EditText>(R.id.search).setText("")
            findViewById<EditText>(R.id.search).clearFocus()
            // キーボードを隠す
            hiddenKeyboard()
            // キャンセルボタンを隠す
            hiddenCancelButton()
            function.invoke()
        }
    }

    /**
     *  キャンセルボタン出現アニメーション
     */
    private fun showCancelButton() {
        restoreWidth = findViewById<EditText>(R.id.search).width

        // 検索バーを縮小する。
        findViewById<EditText>(R.id.search).widthAnimation({
            // キャンセルボタンを表示する。
            val view = findViewById<TextView>(R.id.cancel)
            view.scaleAnimation({}, ANIM_BEFORE_CANCEL, ANIM_AFTER_CANCEL, ANIM_TIME_CANCEL_SCALE)
        }, findViewById<EditText>(R.id.search).width, findViewById<EditText>(R.id.search).width - ANIM_SPACE_CANCEL, ANIM_TIME_SEARCH_WIDTH)
    }


    /**
     *  キャンセルボタン消滅アニメーション
     */
    private fun hiddenCancelButton() {
        // キャンセルボタンを非表示にする
        val view = findViewById<TextView>(R.id.cancel)
        view.scaleAnimation({
            // 検索バーの幅を元に戻す
            findViewById<TextView>(R.id.cancel).setVisibility(GONE)
            // Width restoration runs inside the callback handed to scaleAnimation, after the
            // button has been set GONE, so the field grows back from its current width to
            // restoreWidth.
            findViewById<EditText>(R.id.search).widthAnimation({}, findViewById<EditText>(R.id.search).width, restoreWidth, ANIM_TIME_SEARCH_WIDTH)
        }, ANIM_AFTER_CANCEL, ANIM_BEFORE_CANCEL, ANIM_TIME_CANCEL_SCALE)
    }

    /**
     * 検索バーを表示/非表示
     * @param show
     */
    private fun isShow(show: Boolean) {
        visibility = if (show) View.VISIBLE else View.GONE
    }

}
