// Stand-in for the Kotlin Android Extensions plug-in's generated accessors
// kotlinx.android.synthetic.main.fragment_staff_push_manager.view.* (no Kotlin served here
// carries the plug-in). Each property finds its view by id under the receiver; only the ids that
// StaffPushManagerFragment uses.
package kotlinx.android.synthetic.main.fragment_staff_push_manager.view

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import jp.co.norratro.mosta.R

/**
 * Each getter here declares a non-null view type, so an id that is absent under the receiver fails
 * with an exception when the property is read, unlike the plug-in's accessors, whose
 * platform-typed result can be null.
 */
val View.staff_push_manager_remaining_time: TextView get() = findViewById(R.id.staff_push_manager_remaining_time)
val View.staff_push_manager_send_count: TextView get() = findViewById(R.id.staff_push_manager_send_count)
val View.staff_push_manager_repeat_layout: View get() = findViewById(R.id.staff_push_manager_repeat_layout)
val View.staff_push_manager_repeat_button_01: TextView get() = findViewById(R.id.staff_push_manager_repeat_button_01)
val View.staff_push_manager_repeat_button_02: TextView get() = findViewById(R.id.staff_push_manager_repeat_button_02)
val View.staff_push_manager_repeat_check_box: CheckBox get() = findViewById(R.id.staff_push_manager_repeat_check_box)
val View.staff_push_manager_loyal_layout: View get() = findViewById(R.id.staff_push_manager_loyal_layout)
val View.staff_push_manager_loyal_gold_switch: SwitchCompat get() = findViewById(R.id.staff_push_manager_loyal_gold_switch)
val View.staff_push_manager_loyal_silver_switch: SwitchCompat get() = findViewById(R.id.staff_push_manager_loyal_silver_switch)
val View.staff_push_manager_loyal_bronze_switch: SwitchCompat get() = findViewById(R.id.staff_push_manager_loyal_bronze_switch)
val View.staff_push_manager_loyal_other_switch: SwitchCompat get() = findViewById(R.id.staff_push_manager_loyal_other_switch)
val View.staff_push_manager_history_layout: View get() = findViewById(R.id.staff_push_manager_history_layout)
val View.staff_push_manager_title: EditText get() = findViewById(R.id.staff_push_manager_title)
val View.staff_push_manager_title_count: TextView get() = findViewById(R.id.staff_push_manager_title_count)
val View.staff_push_manager_body: EditText get() = findViewById(R.id.staff_push_manager_body)
val View.staff_push_manager_body_count: TextView get() = findViewById(R.id.staff_push_manager_body_count)
val View.staff_push_manager_camera_button: View get() = findViewById(R.id.staff_push_manager_camera_button)
val View.staff_push_manager_folder_button: View get() = findViewById(R.id.staff_push_manager_folder_button)
val View.staff_push_manager_send_button: View get() = findViewById(R.id.staff_push_manager_send_button)
val View.staff_push_manager_image: ImageView get() = findViewById(R.id.staff_push_manager_image)
val View.staff_push_manager_history_list: RecyclerView get() = findViewById(R.id.staff_push_manager_history_list)
