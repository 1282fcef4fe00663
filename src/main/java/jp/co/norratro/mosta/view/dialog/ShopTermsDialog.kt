/*
 * Fetches a store's terms text and then shows it in a dialog. The confirmation text and buttons
 * depend on how the dialog was built. Passing onAgree makes showAgreeButtonFlag true, which shows
 * text_10_1 and the agree and disagree buttons. Without onAgree, agreeFLag set to true shows
 * text_118 with no buttons. With neither, the confirmation text and the button row are hidden. The
 * close button is wired in every case. onShow stores the fetched text before the base onShow is
 * called, and onSetup copies that text into the view.
 */
package jp.co.norratro.mosta.view.dialog

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetShopTermsRequest
import jp.co.norratro.mosta.view.custom.ProgressBar

// 利用規約ダイアログ
class ShopTermsDialog(
    private val onAgree: (() -> Unit)? = null,  // 同意ボタン押下時の処理
    private val agreeFLag: Boolean = false,
) : MostaDialog(R.layout.dialog_terms, R.style.FadeInOutAnim, true) {
    private var termsText: String = ""              // 利用規約
    /**
     * This is fixed at construction. For example, ShopTermsDialog() gives false, while
     * ShopTermsDialog({ ... }) gives true.
     */
    private var showAgreeButtonFlag: Boolean = this.onAgree != null  // 同意ボタン表示

    fun onShow(context: Context?, fragmentManager: FragmentManager, shopId: String) {
        ProgressBar.show()
        this.getShopTermsRequest({
            ProgressBar.hidden()
            super.onShow(fragmentManager)
        }, shopId, context)
    }

    override fun onSetup() {
        this.view!!.findViewById<TextView>(R.id.shop_terms_text_01).apply {
            this.text = this@ShopTermsDialog.termsText

        }
        this.isConfirmationText()
        this.button()
    }

    // 同意確認テキスト (レイアウト設定)
    private fun isConfirmationText(): TextView {
        return this.view!!.findViewById<TextView>(R.id.shop_terms_confirmation).apply {
            // showAgreeButtonFlag is checked first, so when onAgree is given, agreeFLag has no
            // effect on the text.
            when {
                this@ShopTermsDialog.showAgreeButtonFlag -> this.text = this@ShopTermsDialog.getString(R.string.text_10_1)
                this@ShopTermsDialog.agreeFLag -> this.text = this@ShopTermsDialog.getString(R.string.text_118)
                else -> this.visibility = View.GONE
            }
        }
    }

    // 同意ボタン (イベント設定)
    private fun agreeButton(dialog: ShopTermsDialog) {
        // The helpers act on the dialog passed to them; button() passes this.
        dialog.view!!.findViewById<FrameLayout>(R.id.shop_terms_agree_button).apply {
            this.setOnClickListener {
                // The callback runs before dismiss. This button is only wired when onAgree is
                // non-null, so the safe call always invokes it here.
                dialog.onAgree?.invoke()
                dialog.dismiss()
            }
        }
    }

    // 同意しないボタン (イベント設定)
    private fun disagreeButton(dialog: ShopTermsDialog) {
        dialog.view!!.findViewById<FrameLayout>(R.id.shop_terms_disagree_button).apply {
            this.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    // 閉じるボタン (イベント設定)
    private fun closseButton(dialog: ShopTermsDialog) {
        dialog.view!!.findViewById<FrameLayout>(R.id.shop_terms_closse_button).apply {
            this.setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    // ボタン (レイアウト設定)
    private fun button() {
        this.closseButton(this)
        // Visibility is set in both branches, so the row's final state does not depend on its
        // layout default.
        when {
            this.showAgreeButtonFlag -> {
                // The disagree button only dismisses. It does not call onAgree.
                this.view!!.findViewById<ConstraintLayout>(R.id.shop_terms_button_layout).apply {
                    this.visibility = View.VISIBLE
                }
                this.agreeButton(this)
                this.disagreeButton(this)
            }
            else -> this.view!!.findViewById<ConstraintLayout>(R.id.shop_terms_button_layout).apply {
                this.visibility = View.GONE
            }
        }
    }

    // 店舗利用規約情報取得 (リセット)
    private fun getShopTermsRequest(onResponse: () -> Unit, id: String, context: Context?): GetShopTermsRequest {
        // The first callback argument is ignored; only the text is stored.
        return GetShopTermsRequest({ _, text ->
            this.termsText = text
            onResponse()
        }, id, context)
    }

}
