/*
 * Checks under Robolectric that the ids in ViewIds are the same as the R.id values aapt generated
 * for this app's resources.
 */
package media.talkative.mobify.build;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import app.resources.ViewIds;
import media.talkative.mobify.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens look views up through ViewIds: those ids must be the ones aapt gives the layouts. */
@RunWith(RobolectricTestRunner.class)
public class PinnedIdsTest {
    @Test
    public void viewIdsMatchTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        // Compared by value, so an id that drifts between the two classes fails here instead of in
        // a screen lookup.
        assertEquals(ViewIds.toolbar, R.id.toolbar);
        assertEquals(ViewIds.btn_send, R.id.btn_send);
        // Checked by resource entry name, which fails if the id is not in this app's resources at
        // all.
        assertEquals("btnSignIn", context.getResources().getResourceEntryName(ViewIds.btnSignIn));
    }
}
