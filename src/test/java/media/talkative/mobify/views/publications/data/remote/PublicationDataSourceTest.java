/*
 * Calls PublicationDataSource.loadInitial directly against a Backend on a free port. The
 * repository's token supplier returns whatever token the test passes. The callback appends the
 * posts and then the next-page key to loaded, and the NetworkState LiveData reports SUCCESS or
 * FAILED. A real token comes from a login call made with OkHttp before the first load.
 */
package media.talkative.mobify.views.publications.data.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.lifecycle.MutableLiveData;
import androidx.paging.PageKeyedDataSource;
import backend.Backend;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.utilities.NetworkState;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The posts list pages through the backend stand-in with the session's token. */
@RunWith(RobolectricTestRunner.class)
public class PublicationDataSourceTest {
    private Backend backend;
    private String url;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, and the url is built from the port actually
        // bound.
        backend = Backend.start(0);
        url = "http://127.0.0.1:" + backend.port() + "/";
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * loadFirstPage clears this before each load and the tests read it afterwards. It holds the
     * posts followed by the next-page key, so a failed load leaves a single null.
     */
    private final List<Object> loaded = new ArrayList<>();

    private NetworkState loadFirstPage(String token) {
        MutableLiveData<NetworkState> state = new MutableLiveData<>();
        loaded.clear();
        // The LoadInitialParams ask for 10 items with placeholders off. The token lambda returns
        // the argument, so each load uses the token it was given.
        new PublicationDataSource(new PublicationsRemoteRepository(url, () -> token), state).loadInitial(
                new PageKeyedDataSource.LoadInitialParams<>(10, false),
                new PageKeyedDataSource.LoadInitialCallback<Integer, PublishPost>() {
                    @Override
                    public void onResult(List<PublishPost> data, int position, int totalCount, Integer previous, Integer next) {
                        // The positioned overload forwards to the plain one, so both record the
                        // same way.
                        onResult(data, previous, next);
                    }

                    @Override
                    public void onResult(List<PublishPost> data, Integer previous, Integer next) {
                        loaded.addAll(data);
                        loaded.add(next);
                    }
                });
        // Idling runs work posted to the main thread before the state's value is read.
        shadowOf(Looper.getMainLooper()).idle();
        return state.getValue();
    }

    @Test
    public void postsOfTheAccountsOrganizationsLoadWithItsTokenAndNothingWithoutIt() throws Exception {
        String login = new OkHttpClient().newCall(new Request.Builder().url(url + "v1/login/email-and-password")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"email\":\"ana@example.org\",\"password\":\"ana12345\"}"))
                .build()).execute().body().string();
        NetworkState state = loadFirstPage(JsonParser.parseString(login).getAsJsonObject().get("token").getAsString());
        assertEquals(NetworkState.Status.SUCCESS, state.getStatus());
        // One post and a null next key means a single page, with post 21 first.
        assertEquals(2, loaded.size());
        assertEquals(21L, (long) ((PublishPost) loaded.get(0)).getPostId());
        assertNull(loaded.get(1));

        // An unknown token fails. The callback still runs with no posts and a null next key.
        assertEquals(NetworkState.Status.FAILED, loadFirstPage("expired").getStatus());
        assertTrue(loaded.size() == 1 && loaded.get(0) == null);
    }

    @Test
    public void anUnreachableServerFailsThePageInsteadOfCrashing() {
        // Nothing listens on port 1, so the connection fails. The source must report FAILED and
        // deliver an empty result rather than throw.
        url = "http://127.0.0.1:1/";
        assertEquals(NetworkState.Status.FAILED, loadFirstPage("any").getStatus());
        assertTrue(loaded.size() == 1 && loaded.get(0) == null);
    }
}
