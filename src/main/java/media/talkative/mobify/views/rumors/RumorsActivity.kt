/*
 * Hosts the rumors layout under a toolbar, with an up button and a title taken from a string
 * resource.
 */
package media.talkative.mobify.views.rumors

import android.os.Bundle

import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity

class RumorsActivity: BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rumors)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        title = getString(R.string.rumors)
    }
}
