// Stand-in for the Kotlin Android Extensions plug-in's generated accessors
// kotlinx.android.synthetic.main.fragment_staff_push_individual_search.view.* (no Kotlin served
// here carries the plug-in). Each property finds its view by id under the receiver; only the ids
// that StaffPushSearchFragment uses.
package kotlinx.android.synthetic.main.fragment_staff_push_individual_search.view

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R

val View.individual_search_layout: View get() = findViewById(R.id.individual_search_layout)
val View.individual_search_edit_mosta_id_from: EditText get() = findViewById(R.id.individual_search_edit_mosta_id_from)
val View.individual_search_edit_mosta_id_to: EditText get() = findViewById(R.id.individual_search_edit_mosta_id_to)
val View.individual_search_edit_user_id: EditText get() = findViewById(R.id.individual_search_edit_user_id)
val View.individual_search_edit_user_name: EditText get() = findViewById(R.id.individual_search_edit_user_name)
val View.individual_search_edit_remarks: EditText get() = findViewById(R.id.individual_search_edit_remarks)
val View.individual_search_button: View get() = findViewById(R.id.individual_search_button)
val View.individual_search_none: View get() = findViewById(R.id.individual_search_none)
val View.individual_search_target_list: RecyclerView get() = findViewById(R.id.individual_search_target_list)
val View.individual_search_all_select_button: View get() = findViewById(R.id.individual_search_all_select_button)
val View.individual_search_all_cancell_button: View get() = findViewById(R.id.individual_search_all_cancell_button)
val View.individual_search_next_button: View get() = findViewById(R.id.individual_search_next_button)
