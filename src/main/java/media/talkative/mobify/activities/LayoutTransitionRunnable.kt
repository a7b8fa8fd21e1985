/*
 * When run, animates a ConstraintLayout to the constraints in a ConstraintSet and sets the shared
 * splash delay to zero.
 */
package media.talkative.mobify.activities

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager

internal class LayoutTransitionRunnable(private val layout: ConstraintLayout, private val constraintSet: ConstraintSet) : Runnable {

    override fun run() {
        // Later openings of the screen skip the splash delay.
        SignInUpIntermediateActivity.setSplashDelay(0)
        // beginDelayedTransition must come before applyTo so that the constraint change is
        // captured and animated rather than applied at once.
        TransitionManager.beginDelayedTransition(layout)
        constraintSet.applyTo(layout)
    }

}
