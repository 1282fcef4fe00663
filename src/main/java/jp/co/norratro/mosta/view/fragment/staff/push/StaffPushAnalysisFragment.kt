/*
 * Shows the shop's analysis flag on one switch and lets staff change it. onShow fetches the flag
 * with GetAnalysisFlagRequest into shop.useAnalysisFlag, then hides the progress bar and places
 * the fragment. onSetup fills two labels and binds the switch to that shared field. Toggling the
 * switch writes the new value to shop.useAnalysisFlag first, then posts it with
 * PostAnalysisFlagRequest. The post reads the value from that field, so the order of these two
 * steps matters.
 */
package jp.co.norratro.mosta.view.fragment.staff.push

import android.content.Context
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.api.get.GetAnalysisFlagRequest
import jp.co.norratro.mosta.api.post.PostAnalysisFlagRequest
import jp.co.norratro.mosta.tool.Html.Companion.html
import jp.co.norratro.mosta.view.custom.ProgressBar
import jp.co.norratro.mosta.view.fragment.MostaFragment

class StaffPushAnalysisFragment : MostaFragment(R.layout.fragment_staff_push_analysis)
{
    fun onShow(
            context : Context?,
            restoreFlag : Boolean = false
    )
    {
        ProgressBar.show()
        getAnalysisFlagRequest(
            {
                ProgressBar.hidden()
                onShow(
                        context,
                        R.id.activity_main_container_top,
                        context?.getString(R.string.text_73),
                        restoreFlag = restoreFlag
                )
            },
            context
        )
    }

    override fun onRestore()
    {
        onShow(context, true)
    }

    override fun onSetup() = activity?.runOnUiThread {
            item()
            switch()
        }

    private fun item()
    {
        // Both labels get their text through the html extension imported from Html's companion,
        // not through plain text assignment.
        view!!.findViewById<TextView>(R.id.staff_push_analysis_text_01).html(
            getString(R.string.text_70))

        view!!.findViewById<TextView>(R.id.staff_push_analysis_text_02).html(
            getString(R.string.text_71))
    }

    private fun useSwitch() = view!!.findViewById<SwitchCompat>(R.id.staff_push_analysis_use_switch)
        .apply {
            // isChecked is set before the listener is attached, so on the first setup, loading the
            // stored value does not trigger a post.
            isChecked = shop.useAnalysisFlag
            setOnCheckedChangeListener {
                _, isChecked ->
                    shop.useAnalysisFlag = isChecked
                    ProgressBar.show()
                    // The progress bar stays visible until the post's callback runs.
                    postAnalysisFlagRequest {
                        ProgressBar.hidden()
                    }
            }
        }

    private fun switch()
    {
        useSwitch()
    }

    private fun getAnalysisFlagRequest(
            onResponse : () -> Unit,
            context : Context?
    ) = GetAnalysisFlagRequest(
            {
                // The switch's initial state is read from this field when onSetup binds it.
                shop.useAnalysisFlag = it
                onResponse()
            },
            context
    )

    /**
     * Sends whatever shop.useAnalysisFlag holds at call time. onResponse is passed straight
     * through as the callback.
     */
    private fun postAnalysisFlagRequest(onResponse : () -> Unit) =
        PostAnalysisFlagRequest(
                onResponse,
                shop.useAnalysisFlag,
                context
        )
}
