/*
 * Extension helpers that attach keyboard, Enter-key, text-change and focus callbacks to views.
 */
package jp.co.norratro.mosta.tool

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

class Keyboard {
    companion object {
        // 機能　: キーボードを閉じる
        fun View.hiddenKeyboard() {
            (context.getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        // 機能　: エンターキー押下
        fun EditText.enterKeyListener(onClick: () -> Unit = {}, hiddenKeybordFLag : Boolean = true) = setOnKeyListener { _, keyCode, event ->
            if (event?.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                // Handles only the ACTION_DOWN of Enter, and returning true consumes it.
                // setOnKeyListener replaces any earlier key listener on this field.
                if (hiddenKeybordFLag) hiddenKeyboard()
                onClick()
                true
            } else false
        }
        // 機能　: テキストの状態監視
        fun EditText.changeTextListener(
            onChangeText  : (text : String) -> Unit = {},
            onChangeCount : (count : String) -> Unit = {}
        ) {
            // Holds a per-listener snapshot of the text before each edit, which afterTextChanged
            // compares against.
            var state = ""
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(cha: CharSequence?, start : Int, count : Int, after : Int) {
                    state = cha.toString()
                }
                override fun onTextChanged(cha: CharSequence?, start: Int, before: Int, count : Int) {
                    // Reports the length as a string on every change, even when the text ends up
                    // equal; for example, "abc" gives "3".
                    onChangeCount((cha?.length ?: 0).toString())
                }
                override fun afterTextChanged(editable: Editable?) {
                    editable ?: return

                    // Skips edits that leave the text unchanged, such as replacing "a" with "a",
                    // so onChangeText fires only on real changes.
                    if (state == editable.toString()) return

                    onChangeText(editable.toString())
                }
            })
        }
        // 機能　: フォーカス遷移
        fun EditText.focusListener(onFocus: () -> Unit) = setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Runs only when the field gains focus, not when it loses it.
                onFocus()
            }
        }
    }
}
