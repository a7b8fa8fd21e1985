/*
 * Drives the contact-us screen against the backend rule: a picture comes back from the add
 * button's chooser, a typed message is sent, the sent tab lists it and opens its chat, and the
 * chat sends a reply and opens the attachment viewer. Each test builds its own ContactUsActivity
 * after the login in start. The click helper idles the main looper after each tap, so work posted
 * by the tap runs before the next assertion.
 */
package media.talkative.mobify.views.contact_us;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.google.android.material.tabs.TabLayout;
import com.orm.SugarRecord;
import media.talkative.mobify.R;
import media.talkative.mobify.views.More;
import media.talkative.mobify.views.Screens;
import media.talkative.mobify.activities.ContactUsActivity;
import media.talkative.mobify.activities.ImageViewerActivity;
import media.talkative.mobify.models.Contact;
import media.talkative.mobify.models.Organization;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Contact us: a new message with a picture, the sent messages, and the chat on one. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {
    /**
     * The rule wraps every test, so each test gets the backend as Screens.backend prepares it.
     */
    @Rule
    public final ExternalResource backend = Screens.backend();

    @Before
    public void start() throws Exception {
        // JUnit runs a rule's set-up before @Before methods, so this login always reaches a
        // running backend.
        More.logIn();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling runs the handlers the click posted to the main thread; without it, later
        // assertions could see the screen before it reacts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks a picture through the add button, as the chooser hands it back. */
    private static void pickPicture(ContactUsActivity activity) {
        // The permission is granted before the tap, so the tap can go straight on to the chooser
        // that the next lines read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowActivity screen = shadowOf(activity);
        click(activity, R.id.image_view_add_image);
        // Reading the started-for-result intent lets receiveResult answer that same request.
        Intent chooser = screen.getNextStartedActivityForResult().intent;
        // The result carries a 4x4 bitmap under the "data" extra, the form an image capture result
        // takes.
        screen.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void thePictureSlotsShowOnlyAsPicturesFillThem() throws Exception {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // Before a pick the first slot is GONE. After one pick only the first slot shows and the
        // second stays GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.image_view_attachment).getVisibility());
        pickPicture(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_view_attachment).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.image_view_attachment2).getVisibility());
    }

    @Test
    public void aMessageWithAPictureIsSentListedAndAnsweredInTheChat() throws Exception {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        pickPicture(activity);
        ((EditText) activity.findViewById(R.id.edit_text_message)).setText("The street light is out");
        click(activity, R.id.button_send);
        // Sending clears the message field, so an empty field is the sign that the send has
        // finished.
        Screens.waitFor(() -> ((EditText) activity.findViewById(R.id.edit_text_message)).getText().length() == 0);

        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling after the tab select lets the sent tab build its list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView sent = activity.findViewById(R.id.recycler_view_messages);
        // Exactly one row is expected: the message just sent.
        Screens.waitFor(() -> sent.getAdapter() != null && sent.getChildCount() == 1);
        assertTrue(More.shows(sent, "The street light is out"));
        sent.getChildAt(0).findViewById(R.id.card_container).performClick();
        Intent chat = Screens.started(ChatActivity.class);
        // The chat intent carries the contact under "CONTACT_PARAM". A file name ending in .png
        // shows the picked bitmap reached the contact as a PNG file.
        Contact contact = (Contact) chat.getSerializableExtra("CONTACT_PARAM");
        assertTrue(contact.getmFile().endsWith(".png"));

        ChatActivity chatActivity = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        RecyclerView messages = chatActivity.findViewById(R.id.list);
        ((EditText) chatActivity.findViewById(R.id.edt_message)).setText("Any news?");
        click(chatActivity, R.id.img_send);
        // The send counts as done once the adapter holds two items. The message field is then
        // expected to be empty.
        Screens.waitFor(() -> messages.getAdapter().getItemCount() == 2);
        assertEquals("", ((EditText) chatActivity.findViewById(R.id.edt_message)).getText().toString());

        // Row 0 holds the attachment. Tapping it must start ImageViewerActivity with the contact's
        // file as "url" and an "organization" extra.
        Screens.row(messages, 0).findViewById(R.id.img_attachment).performClick();
        Intent viewer = Screens.started(ImageViewerActivity.class);
        assertEquals(contact.getmFile(), viewer.getStringExtra("url"));
        assertNotNull(viewer.getStringExtra("organization"));
    }

    @Test
    public void theScreenOpensWhenNoOrganizationIsActive() throws Exception {
        // Every stored organization is marked inactive before the screen is built, so the screen
        // must still open with its two tabs.
        for (Organization organization : SugarRecord.listAll(Organization.class)) {
            organization.setStatus("inactive");
            organization.save();
        }
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        click(activity, R.id.button_send);
        // With no text typed, a tap on send shows the fill_message text.
        Screens.waitFor(() -> More.shows(activity.getWindow().getDecorView(), activity.getString(R.string.fill_message)));
    }
}
