/*
 * Hosts the publications screen by inflating its layout, enabling the toolbar's up arrow and
 * setting the title from a string resource.
 */
package media.talkative.mobify.views.publications

import android.os.Bundle
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity

/**
 * The publications activity
 */
class PublicationsActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_publications)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.publications)
    }
}
