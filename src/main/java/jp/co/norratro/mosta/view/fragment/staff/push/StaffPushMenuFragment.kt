/*
 * Serves as the entry menu of the push section. onShow places the fragment in the top container
 * with title text_47 and sends no request. onSetup wires five buttons. Analysis opens
 * StaffPushAnalysisFragment, and individual opens StaffPushSearchFragment. All, repeat and loyal
 * open StaffPushManagerFragment, differing only in the string resource id they pass. Each tap
 * creates a new fragment instance.
 */
package jp.co.norratro.mosta.view.fragment.staff.push

import android.content.Context
import android.widget.FrameLayout

import jp.co.norratro.mosta.R
import jp.co.norratro.mosta.view.fragment.MostaFragment
import jp.co.norratro.mosta.view.fragment.staff.push.individual.StaffPushSearchFragment

class StaffPushMenuFragment : MostaFragment(R.layout.fragment_staff_push_menu)
{
    fun onShow(
            context : Context?,
            restoreFlag : Boolean = false
    )
    {
        // No data is fetched here, so no progress bar is shown and the fragment is placed at once.
        onShow(
                context,
                R.id.activity_main_container_top,
                context?.getString(R.string.text_47),
                restoreFlag = restoreFlag
        )
    }

    override fun onRestore()
    {
        onShow(context, true)
    }

    /**
     * If activity is null, the safe call skips the block and no button gets a listener.
     */
    override fun onSetup() = activity?.runOnUiThread { button() }

    private fun analysisButton()
    {
        view!!.findViewById<FrameLayout>(R.id.staff_push_menu_analysis_button)
            .setOnClickListener {
                StaffPushAnalysisFragment().onShow(context)
            }
    }

    private fun allButton()
    {
        view!!.findViewById<FrameLayout>(R.id.staff_push_menu_all_button)
            .setOnClickListener {
                // The three manager buttons share one fragment class, and the resource id passed
                // first (text_74, text_75 or text_76) is the only thing that tells them apart.
                StaffPushManagerFragment().onShow(R.string.text_74, context)
            }
    }

    private fun repeatButton()
    {
        view!!.findViewById<FrameLayout>(R.id.staff_push_menu_repeat_button)
            .setOnClickListener {
                StaffPushManagerFragment().onShow(R.string.text_75, context)
            }
    }

    private fun loyalButton()
    {
        view!!.findViewById<FrameLayout>(R.id.staff_push_menu_loyal_button)
            .setOnClickListener {
                StaffPushManagerFragment().onShow(R.string.text_76, context)
            }
    }

    private fun individualButton()
    {
        view!!.findViewById<FrameLayout>(R.id.staff_push_menu_individual_button)
            .setOnClickListener {
                // The search fragment receives only the context, with no preset value.
                StaffPushSearchFragment().onShow(context)
            }
    }

    private fun button()
    {
        analysisButton()
        allButton()
        repeatButton()
        loyalButton()
        individualButton()
    }
}
