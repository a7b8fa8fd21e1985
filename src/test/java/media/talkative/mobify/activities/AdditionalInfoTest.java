/*
 * Fills in the profile-completion screen field by field against a backend that starts and stops
 * with each test. Every test begins logged in. `pick` opens a row's list dialog and chooses one
 * position from it. The test checks two things: input masks reformat what is typed, and entering a
 * postcode fills the city and state fields after an answer that arrives off the main thread.
 * Submitting the form must open MainActivity and update the locally stored profile.
 */
package media.talkative.mobify.activities;

import static media.talkative.mobify.activities.Screens.awaitNext;
import static media.talkative.mobify.activities.Screens.click;
import static media.talkative.mobify.activities.Screens.type;
import static media.talkative.mobify.activities.Screens.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;


import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.views.login.GetAdditionalInfoActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile-completion form: masks, the postcode look-up, the pickers, and the update. */
@RunWith(RobolectricTestRunner.class)
public class AdditionalInfoTest {
    /**
     * ExternalResource runs its before and after steps around each test, so every test starts with
     * a new backend.
     */
    @Rule
    public final ExternalResource backend = media.talkative.mobify.views.Screens.backend();

    @Before
    public void start() throws Exception {
        Screens.logIn("ana@example.org", "ana12345");
    }

    /**
     * `row` is the row's view id. The newest dialog is assumed to be the one that row opened, and
     * the item is clicked with a null view, using the item's position as both position and id.
     */
    private static void pick(GetAdditionalInfoActivity form, int row, int item) {
        click(form, row);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(null, item, item);
    }

    @Test
    public void completesTheProfileWithTheAddressOfThePostcode() {
        GetAdditionalInfoActivity form = Robolectric.buildActivity(GetAdditionalInfoActivity.class).setup().get();
        // The postcode field opens pre-filled in masked form.
        assertEquals("01.001-000", ((EditText) form.findViewById(R.id.txt_cep)).getText().toString());

        click(form, R.id.btn_login);
        // Submitting before the required fields are filled shows the invalid_fields message and
        // leaves the screen open.
        assertEquals(form.getString(R.string.invalid_fields), Screens.message(form));

        type(form, R.id.txt_cpf, "12345678901");
        // The mask groups eleven digits as 3.3.3-2, so "12345678901" is shown as "123.456.789-01".
        assertEquals("123.456.789-01", ((EditText) form.findViewById(R.id.txt_cpf)).getText().toString());
        type(form, R.id.txt_cep, "20040002");
        type(form, R.id.txt_number, "100");
        // The postcode look-up answers asynchronously, so the test polls until the city appears.
        // The state has been filled by the time the city is.
        until(() -> "Rio de Janeiro".equals(((EditText) form.findViewById(R.id.txt_city)).getText().toString()));
        assertEquals("RJ", ((TextView) form.findViewById(R.id.txt_state)).getText().toString());

        // Positions 0, 1 and 2 of the three pickers. The office checked below is expected to be
        // the role picked at position 1.
        pick(form, R.id.layout_work_place, 0);
        pick(form, R.id.layout_work_role, 1);
        pick(form, R.id.layout_work_unit, 2);
        click(form, R.id.btn_login);

        awaitNext(MainActivity.class);
        // Reads the locally stored profile, which reflects the update once MainActivity has been
        // started.
        Profile profile = MobifyApplication.getInstance().getLogin(false).getAccount().getProfile();
        assertEquals("123.456.789-01", profile.getCPF());
        assertEquals("Rua da Assembleia", profile.getAddrStreet());
        assertEquals("Coordinator", profile.getOffice());
    }
}
