/*
 * Provides a bar of shop tabs that, on each tap, takes the user through a chain of steps before
 * opening a point or benefit screen for the current shop. A static instance, set when the view is
 * built, lets other code show the bar for a given shop (hiding the main bar) or hide it. Each tap
 * runs these steps in order: ensure an ashikarada id, ensure terms agreement, fetch the point
 * card, then open the fragment. Each step continues only from the previous step's callback.
 */
package jp.co.norratro.mosta.view.custom.navigation

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.get
import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetNewAshikaradaIdReqeust
import jp.co.norratro.mosta.api.get.GetPointCardRequest
import jp.co.norratro.mosta.api.post.PostTermsAgreeReqeust
import jp.co.norratro.mosta.tool.Error
import jp.co.norratro.mosta.tool.Error.Companion.logcat
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.dialog.ConfirmDialog
import jp.co.norratro.mosta.view.dialog.ShopTermsDialog
import jp.co.norratro.mosta.view.fragment.user.point.BenefitListFragment
import jp.co.norratro.mosta.view.fragment.user.point.PointCardFragment
import jp.co.norratro.mosta.view.fragment.user.point.PointManagerFragment
import jp.co.norratro.mosta.view.model.ShopModel

private const val CLASS_NAME = "NavigationShopDetailBar"

class NavigationShopDetailBar @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

  companion object {
    /**
     * Tab values match child positions in the inflated layout, since listener uses each child's
     * index as its tab.
     */
    const val TAB_CHARGE = 0
    const val TAB_BENEFIT = 1
    const val TAB_CARD = 2

    /**
     * Holds the most recently built bar. show and hiddenn do nothing and return null if it is
     * unset or its context is not an Activity.
     */
    private var instance: NavigationShopDetailBar? = null

    fun show(shop: ShopModel): Unit? {
      val activity = instance?.context as? Activity
      // Posts the work to the UI thread, so visibility changes happen there whatever thread calls
      // show.
      return activity?.runOnUiThread {
        instance?.shop = shop
        instance?.visibility = View.VISIBLE

        NavigationMainBar.hidden()
      }
    }

    fun hiddenn(): Unit? {
      val activity = instance?.context as? Activity
      return activity?.runOnUiThread {
        instance?.visibility = View.GONE
      }
    }
  }

  /**
   * Starts as an empty model until show supplies one. The request callbacks below write the
   * fetched id, the agreed version and the card back into it.
   */
  private var shop: ShopModel = ShopModel()

  init {
    inflate(context, R.layout.custom_navigation_shop_detail_bar, this)

    setup()

    // Set last, after the listeners exist, so show and hiddenn reach a fully set-up bar.
    instance = this
  }

  private fun setup() {
    listener()
  }

  /**
   * Registers one click handler per child and binds its index. For example, a tap on the third
   * child passes 2, which showFragment treats as TAB_CARD.
   */
  private fun listener() {
    (0 until childCount).forEach { posi ->
      this[posi].setOnClickListener {
        isGetNewAshikaradaId(posi)
      }
    }
  }

  private fun isGetNewAshikaradaId(posi: Int) {
    // An empty id means the shop has none yet. The user confirms first, and the terms check runs
    // only after the new id is stored.
    if (shop.ashikaradaId.isNotEmpty()) {
      isShowTerms(posi)
    } else {
      showConfirmDialog { getNewAshikaradaIdReqeust { isShowTerms(posi) } }
    }
  }

  private fun isShowTerms(posi: Int) {
    // The progress indicator is cleared in showFragment once the card has arrived.
    ProgressBar.show()

    if (shop.useTermsFlag) {
      // Terms count as current when the agreed version equals the shop's version. Otherwise the
      // terms dialog, the agreement post and the card fetch run in that order.
      if (shop.termsShopVer == shop.termsAgreeVer) {
        getPointCardRequest { showFragment(posi) }
      } else {
        showTermsDialog { postTermsAgreeReqeust { getPointCardRequest { showFragment(posi) } } }
      }
    } else {
      getPointCardRequest { showFragment(posi) }
    }
  }

  private fun showFragment(posi: Int) {
    ProgressBar.hidden()

    when (posi) {
      // For the charge tab, onePointFlag picks the point manager screen over the point card
      // screen. Both screens get text_12.
      TAB_CHARGE    -> if (shop.onePointFlag) PointManagerFragment().onShow(shop, R.string.text_12, context) else PointCardFragment().onShow(shop, R.string.text_12, context)
      TAB_BENEFIT   -> BenefitListFragment().onShow(shop, context)
      TAB_CARD      -> PointCardFragment().onShow(shop, R.string.text_14, context)

      else          -> logcat(CLASS_NAME, "showFragment", Error.UNKNOWN_TRANSACTION)
    }
  }

  /**
   * If the context is not an AppCompatActivity, no dialog shows, the error is logged and the chain
   * for this tap ends there.
   */
  private fun showConfirmDialog(completion: () -> Unit) =
    (context as? AppCompatActivity)?.apply {
      ConfirmDialog(
        getString(R.string.dialog_text_01), onAgree = completion, showCancelButtonFlag = true
      ).onShow(supportFragmentManager)
    } ?: logcat(CLASS_NAME, "showConfirmDialog", Error.UNKNOWN_DIALOG)

  private fun showTermsDialog(completion: () -> Unit) =
    (context as? AppCompatActivity)?.apply {
      ShopTermsDialog(completion).onShow(context, supportFragmentManager, shop.id)
    } ?: logcat(CLASS_NAME, "showTermsDialog", Error.UNKNOWN_DIALOG)

  /**
   * The id from the response is saved on the shop before completion, so later taps take the
   * non-empty branch.
   */
  private fun getNewAshikaradaIdReqeust(completion: () -> Unit): GetNewAshikaradaIdReqeust {
    return GetNewAshikaradaIdReqeust(
      onResponse = {
        shop.ashikaradaId = it
        completion()
      }, shopId = shop.id, context = context
    )
  }

  /**
   * Recording the shop's version as agreed after a successful post makes the next tap skip the
   * terms dialog.
   */
  private fun postTermsAgreeReqeust(completion: () -> Unit): PostTermsAgreeReqeust {
    return PostTermsAgreeReqeust(
      onResponse = {
        shop.termsAgreeVer = shop.termsShopVer
        completion()
      }, shopId = shop.id, termsVer = shop.termsShopVer,
      context = context
    )
  }

  /**
   * Stores the fetched card on the shop before completion, so the opened fragment receives it
   * inside shop.
   */
  private fun getPointCardRequest(completion: () -> Unit): GetPointCardRequest {
    return GetPointCardRequest(
      onResponse = {
        shop.pointCard = it
        completion()
      }, shopId = shop.id, context = context
    )
  }

}
