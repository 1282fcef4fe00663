package jp.co.norratro.mosta

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import org.robolectric.RuntimeEnvironment
import jp.co.norratro.mosta.view.MostaActivity
import jp.co.norratro.mosta.view.custom.ProgressBar
import org.robolectric.Robolectric
import stubs.server.MostaServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.FileOutputStream
import java.time.Duration

/** What the tests and the start share: the app under Robolectric, driven as a person would. */
object TestApp {

    /** A fresh install's first start against the server replacement at its seed state; startup runs to its end. */
    fun start(): MostaActivity {
        MostaServer.start()
        MostaServer.reset()
        return restart()
    }

    /** Starts the app again on this install (its saved keys and settings stay) and lets its startup run. */
    fun restart(): MostaActivity = launch().get().also { activity ->
        waitFor { startupDone(activity) }
        settle()
    }

    /** [start], then the stamp service's refusal dialog closed with its OK: the top screen as a shopper meets it. */
    fun home(): MostaActivity = start().also { tap(it, "OK") }

    /** Starts MostaActivity as the launcher does, on a device that has its ANDROID_ID as every device does. */
    fun launch(): ActivityController<MostaActivity> {
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null)
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, java.util.UUID.randomUUID().toString().take(16))
        return Robolectric.buildActivity(MostaActivity::class.java).setup()
    }

    /** Runs the main looper, letting the app's background requests answer, until [done] holds. */
    fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /** Lets the app run for [ms] without a condition. */
    fun settle(ms: Long = 500) { waitFor(ms) { false } }

    /** Startup is over when the progress bar is down, or a dialog stands. */
    fun startupDone(activity: FragmentActivity) =
        views(activity.window.decorView).filterIsInstance<ProgressBar>().none { it.visibility == View.VISIBLE } ||
            dialogs(activity).isNotEmpty()

    /** The dialogs standing, whether the activity or a fragment opened them. */
    fun dialogs(activity: FragmentActivity): List<DialogFragment> =
        fragments(activity.supportFragmentManager).filterIsInstance<DialogFragment>().filter { it.dialog?.isShowing == true }

    private fun fragments(manager: FragmentManager): List<Fragment> =
        manager.fragments.flatMap { listOf(it) + if (it.isAdded) fragments(it.childFragmentManager) else emptyList() }

    fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    private fun shown(view: View): Boolean = view.isShown

    /** The texts a person sees: the screen's, then each dialog's. */
    fun texts(activity: FragmentActivity): List<String> =
        (listOf(activity.window.decorView) + dialogs(activity).mapNotNull { it.dialog?.window?.decorView })
            .flatMap { views(it) }.filterIsInstance<TextView>().filter { shown(it) }
            .map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    /** The texts of the dialogs alone. */
    fun dialogTexts(activity: FragmentActivity): List<String> =
        dialogs(activity).mapNotNull { it.dialog?.window?.decorView }.flatMap { views(it) }.filterIsInstance<TextView>()
            .filter { shown(it) }.map { it.text.toString().trim() }.filter { it.isNotEmpty() }

    /** Draws the screen, with its dialogs over it, into a PNG file. */
    fun savePng(activity: FragmentActivity, path: String) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        root.draw(canvas)
        dialogs(activity).mapNotNull { it.dialog?.window?.decorView }.forEach { d ->
            canvas.save()
            canvas.translate((root.width - d.width) / 2f, (root.height - d.height) / 2f)
            d.draw(canvas)
            canvas.restore()
        }
        java.io.File(path).parentFile?.mkdirs()
        FileOutputStream(path).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Every view of the screen and its dialogs. */
    fun allViews(activity: FragmentActivity): List<View> =
        (listOf(activity.window.decorView) + dialogs(activity).mapNotNull { it.dialog?.window?.decorView }).flatMap { views(it) }

    /** The shown view with [id], in the screen or a dialog, the topmost last. */
    fun <T : View> find(activity: FragmentActivity, id: Int): T =
        @Suppress("UNCHECKED_CAST") (allViews(activity).last { it.id == id && it.isShown } as T)

    /** Taps the shown text [text] (its nearest clickable ancestor takes the tap), then lets the app answer. */
    fun tap(activity: FragmentActivity, text: String, ms: Long = 500) {
        val label = allViews(activity).filterIsInstance<TextView>().lastOrNull { it !is EditText && it.isShown && it.text.toString() == text }
            ?: throw AssertionError("no \"$text\" on ${top(activity)}: ${texts(activity)}")
        var target: View = label
        while (!target.isClickable && target.parent is View) target = target.parent as View
        target.performClick()
        settle(ms)
    }

    /** Taps the shown view with [id], then lets the app answer. */
    fun tap(activity: FragmentActivity, id: Int, ms: Long = 500) {
        find<View>(activity, id).performClick()
        settle(ms)
    }

    /** Taps [button], types [text] into the edit dialog it opens, and agrees. */
    fun type(activity: FragmentActivity, button: Int, text: String) {
        tap(activity, button)
        find<EditText>(activity, R.id.dialog_edit_text).setText(text)
        tap(activity, R.id.dialog_edit_text_agree_button)
    }

    /** Waits until some shown text contains [text], or fails saying what the screen shows. */
    fun see(activity: FragmentActivity, text: String) {
        if (!waitForText(activity, text, 10000)) throw AssertionError("no \"$text\" on ${top(activity)}: ${texts(activity)}")
    }

    /** Lets [seconds] of the app's clock pass: its timed steps (a dialog closing itself, a hand-off's delay) run. */
    fun later(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        settle()
    }

    /** Waits until some shown text contains [text]; true when it came. */
    fun waitForText(activity: FragmentActivity, text: String, timeoutMs: Long = 15000) =
        waitFor(timeoutMs) { texts(activity).any { it.contains(text) } }

    /** The fragment on top of the screen's back stack, dialogs aside. */
    fun top(activity: FragmentActivity) = activity.supportFragmentManager.fragments.lastOrNull { it !is DialogFragment }
}
