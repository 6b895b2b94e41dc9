/*
 * Restyles views when their focus changes. Kind 0 handles navigation rows and any other kind
 * handles buttons.
 */
package app.store

import android.view.View
import android.widget.LinearLayout
import com.melmetia.appstore.MainActivity

class ControlFocusStyleListener(private val activity: MainActivity, private val kind: Int) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        // Any kind other than 0 passes hasFocus to styleButton, with 999f for tvStoreVersion and
        // 14f for every other view. v must be non-null on that path.
        when (kind) {
            0 -> {
                val row = v as LinearLayout
                // This when is exhaustive over Section, so a new tab value needs its nav view added
                // here.
                val active = when (activity.currentTab) {
                    Section.DISCOVER -> activity.navDiscover
                    Section.INSTALLED -> activity.navInstalled
                    Section.ARCHIVE -> activity.navArchive
                    Section.THEMES -> activity.navThemes
                }
                // The style depends only on whether this row is the current tab's item, not on
                // hasFocus.
                activity.styleNavItem(row, row == active)
            }
            else -> activity.styleButton(v!!, hasFocus, if (v == activity.tvStoreVersion) 999f else 14f)
        }
    }
}
