/*
 * Manages a collapsing app bar whose compact title appears once the bar is scrolled at least
 * halfway shut, and switches after a delay between a fixed collapsed bar and an expandable one.
 * mScrollRange and the offset listener work together: expandToolbar resets the range and attaches
 * the listener, and collapseToolbar detaches it so the title stays visible. Every title change
 * goes through setToolbarTitle, which keeps mTitle so both switches can apply it again.
 */
package media.talkative.mobify.base

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import kotlinx.android.synthetic.main.activity_collapsing_toolbar.*
import media.talkative.mobify.R
import media.talkative.mobify.utilities.ThemeDrawables

abstract class BaseCollapsingToolbarActivity : BaseActivity(), AppBarLayout.OnOffsetChangedListener {

    private var mTitle: String? = null
    /**
     * -1 marks a range not yet measured; onOffsetChanged reads totalScrollRange the next time it
     * runs.
     */
    private var mScrollRange = -1

    protected fun collapseToolbar() {
        // Runs after 200 ms without animation, pinning the bar to the toolbar height and hiding
        // the header content.
        Handler().postDelayed({
            app_bar_layout.setExpanded(false, false)

            val params = app_bar_layout.layoutParams as CoordinatorLayout.LayoutParams
            params.height = resources.getDimension(R.dimen.toolbar_height).toInt()

            toolbar_collapsed_title.visibility = View.VISIBLE
            collapsing_content.visibility = View.GONE

            // Without this removal, later offset changes could hide the compact title again.
            app_bar_layout.removeOnOffsetChangedListener(this)

            setToolbarTitle(mTitle)
        }, 200)
    }

    protected fun expandToolbar() {
        Handler().postDelayed({
            app_bar_layout.setExpanded(true, false)

            val params = app_bar_layout.layoutParams as CoordinatorLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT

            toolbar_collapsed_title.visibility = View.GONE
            collapsing_content.visibility = View.VISIBLE

            // The scroll range is measured again on the next offset change
            mScrollRange = -1
            app_bar_layout.addOnOffsetChangedListener(this)

            setToolbarTitle(mTitle)
        }, 200)
    }

    /**
     * verticalOffset is 0 when fully expanded and minus the scroll range when collapsed. With a
     * range of 400, -200 gives 200 <= 200 and shows the title, while -100 gives 300 and hides it.
     */
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        if (mScrollRange == -1) {
            mScrollRange = appBarLayout.totalScrollRange
        }
        if (verticalOffset + mScrollRange <= mScrollRange/2) {
            toolbar_collapsed_title.visibility = View.VISIBLE
        } else {
            toolbar_collapsed_title.visibility = View.GONE
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // The action bar's own title is turned off and the window title is shown in the compact
        // title view instead.
        setToolbarTitle(title.toString())
        // Each screen starts expanded, with the offset listener attached.
        expandToolbar()
        if (supportActionBar != null) {
            supportActionBar!!.setHomeAsUpIndicator(ThemeDrawables.getTintedBackIcon(this))
        }

        // tabs can be absent from the layout, so it is set only when present.
        if (tabs != null) {
            tabs.setSelectedTabIndicatorColor(ThemeDrawables.getTabIndicatorColor(this))
        }
    }

    fun setHasTabs(hasTabs: Boolean) {
        tabs.visibility = if (hasTabs) View.VISIBLE else View.GONE
    }

    fun setToolbarTitle(title:String?) {
        mTitle = title
        toolbar_collapsed_title.text = title
        toolbar_collapsed_title.invalidate()
    }
}
