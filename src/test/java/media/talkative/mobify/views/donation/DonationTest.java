/*
 * Fills the donation form one field at a time, waits for the postcode look-up to fill city and
 * address, then submits by card or by boleto and reads back what the backend stored under
 * "donations". Each test gets a fresh backend from Screens.start, a login and a set-up
 * DonationActivity in start. stop shuts that backend down afterwards, so no test sees another
 * test's donations.
 */
package media.talkative.mobify.views.donation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import backend.Backend;
import com.google.gson.JsonObject;
import media.talkative.mobify.R;
import media.talkative.mobify.views.More;
import media.talkative.mobify.views.Screens;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A donation by card or by boleto, the donor's address from the postcode look-up. */
@RunWith(RobolectricTestRunner.class)
public class DonationTest {
    private Backend backend;
    private DonationActivity activity;

    @Before
    public void start() throws Exception {
        backend = Screens.start();
        More.logIn();
        activity = Robolectric.buildActivity(DonationActivity.class).setup().get();
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Focus is taken and then cleared around setText, so logic tied to the field losing focus
     * runs. The looper is then idled to let it finish before the next field is typed.
     */
    private void type(int id, String text) {
        EditText field = activity.findViewById(id);
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fillDonor() throws Exception {
        type(R.id.edt_value, "2550");
        type(R.id.edt_full_name, "Ana Souza");
        type(R.id.edt_cpf, "12345678901");
        type(R.id.edt_email, "ana@example.org");
        type(R.id.edt_cep, "01001000");
        // The look-up answers later, so the test waits for the city to be filled and only then
        // checks the address directly.
        Screens.waitFor(() -> "São Paulo".equals(((EditText) activity.findViewById(R.id.edt_city)).getText().toString()));
        assertEquals("Praça da Sé", ((EditText) activity.findViewById(R.id.edt_address)).getText().toString());
        type(R.id.edt_number, "10");
    }

    @Test
    public void aCardDonationIsSent() throws Exception {
        fillDonor();
        type(R.id.edt_card_number, "4111111111111111");
        type(R.id.edt_month, "12");
        type(R.id.edt_year, "2030");
        type(R.id.edt_cvv, "123");
        // Pressing next with card and donor complete must store exactly one donation.
        activity.findViewById(R.id.btn_next).performClick();
        Screens.waitFor(() -> More.db(backend, "donations").size() == 1);
        JsonObject donation = More.db(backend, "donations").get(0).getAsJsonObject();
        assertEquals("credito", donation.get("payment").getAsString());
        // "2550" typed in the value field must arrive as 25.5, so the last two typed digits are
        // read as cents.
        assertEquals(25.5, donation.get("donnation_value").getAsDouble(), 0.001);
        // After the send, the latest dialog must show the success title.
        Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && More.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.donation_success_title)));
    }

    @Test
    public void aBoletoNeedsNoCardButTheDonorMustBeComplete() throws Exception {
        // With boleto chosen and nothing filled, next shows invalid_fields and stores nothing.
        // Once only the donor is filled, without card fields, the donation is stored with payment
        // "boleto".
        activity.findViewById(R.id.radio_slip).performClick();
        activity.findViewById(R.id.btn_next).performClick();
        Screens.waitFor(() -> More.shows(activity.getWindow().getDecorView(), activity.getString(R.string.invalid_fields)));
        fillDonor();
        activity.findViewById(R.id.btn_next).performClick();
        Screens.waitFor(() -> More.db(backend, "donations").size() == 1);
        assertEquals("boleto", More.db(backend, "donations").get(0).getAsJsonObject().get("payment").getAsString());
    }
}
