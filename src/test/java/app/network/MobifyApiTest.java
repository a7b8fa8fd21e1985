/*
 * Calls the Retrofit interface MobifyApi, built with the app's Gson converter, against a Backend
 * listening on a free local port. The tests cover sign-up and login, timeline pages and the type
 * of each item, the points a completed task credits, and comment threads. Most checks read
 * response bodies directly. outcome instead passes a call through the app's Executor and reports
 * which APICallbackImpl method the answer reached, which shows how error responses are sorted. It
 * runs as plain JUnit, with no Robolectric runner.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.Backend;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.gson.GsonConverterFactory;
import media.talkative.mobify.models.AccountComment;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Rumor;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.models.Timeline;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import retrofit2.Retrofit;

/** The app's backend calls, as MobifyApi and its converter make them, against the backend stand-in. */
public class MobifyApiTest {
    private Backend backend;
    private MobifyApi api;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reads back for the base URL.
        backend = Backend.start(0);
        api = new Retrofit.Builder().baseUrl("http://127.0.0.1:" + backend.port() + "/")
                .addConverterFactory(GsonConverterFactory.Companion.create()).build().create(MobifyApi.class);
    }

    @After
    public void stop() {
        backend.stop();
    }

    /**
     * Takes key, value pairs and adds every value as a string. Numeric fields are added afterwards
     * with addProperty, as at 413 and 464.
     */
    private static JsonObject json(String... pairs) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.addProperty(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private String logIn(String email, String password) throws Exception {
        // Assumes the login succeeds. A refused login has no body, and getToken would throw here.
        return api.loginWithEmail(json("email", email, "password", password)).execute().body().getToken();
    }

    /** The callback method an answer ends in, as the app's Executor and CallbackImpl choose it. */
    private static <T> String outcome(retrofit2.Call<T> call) {
        List<String> heard = new ArrayList<>();
        // execSync returns only after the callback ran, so heard is complete. It is joined with
        // commas so that a second callback would show in the result.
        new Executor<T>().execSync(call, new APICallbackImpl<T>() {
            @Override public void onSuccess(T response) { heard.add("success"); }
            @Override public void onError(String description) { heard.add("error"); }
            @Override public void onAuthenticationFailedError(String description) { heard.add("authentication"); }
            @Override public void onUniqueError(String description) { heard.add("unique"); }
            @Override public void onTaskDisabledError(String description) { heard.add("taskDisabled"); }
        });
        return String.join(",", heard);
    }

    @Test
    public void signUpMakesAnAccountThatLogsInAndWrongPasswordsAreRefused() throws Exception {
        JsonObject signUp = json("name", "Carla", "email", "carla@example.org", "password", "secret1");
        signUp.addProperty("organization", 1);
        Login login = api.register(signUp).execute().body();
        assertEquals("Carla", login.getAccount().getProfile().getName());
        // The same sign-up a second time reaches onUniqueError rather than plain onError.
        assertEquals("unique", outcome(api.register(signUp)));
        assertEquals("success", outcome(api.loginWithEmail(json("email", "carla@example.org", "password", "secret1"))));
        assertEquals("authentication", outcome(api.loginWithEmail(json("email", "carla@example.org", "password", "wrong"))));
        // A token the backend does not know fails as authentication, the same as a wrong password.
        assertEquals("authentication", outcome(api.getAccount("not-a-token")));
    }

    @Test
    public void feedPagesDeserializeIntoTheirTimelineKinds() throws Exception {
        String token = logIn("ana@example.org", "ana12345");
        Paginator<Timeline> first = api.getTimeline(token, 1, null, null, null).execute().body();
        // Five items in all, and page 1 has a next link while page 2 has none.
        assertEquals(5, first.getCount());
        assertNotNull(first.getNext());
        for (Timeline item : first.getResults()) {
            // The type string decides the class of obj: "task" gives Task, "post" gives
            // PublishPost and anything else is expected to be a Rumor.
            Class<?> kind = "task".equals(item.getType()) ? Task.class : "post".equals(item.getType()) ? PublishPost.class : Rumor.class;
            assertTrue(kind.isInstance(item.getObj()));
        }
        Paginator<Timeline> last = api.getTimeline(token, 2, null, null, null).execute().body();
        assertNull(last.getNext());
        assertEquals("The park will close", ((Rumor) last.getResults().get(last.getResults().size() - 1).getObj()).getTitle());
        // The "1" and "post" arguments narrow the feed to one item, post 21.
        Paginator<Timeline> posts = api.getTimeline(token, 1, "1", "post", null).execute().body();
        assertEquals(1, posts.getResults().size());
        assertEquals(21L, (long) ((PublishPost) posts.getResults().get(0).getObj()).getPostId());
    }

    @Test
    public void aCompletedTaskCreditsPointsThatTheTaskTheFeedAndTheRankingShow() throws Exception {
        String token = logIn("ana@example.org", "ana12345");
        // Completing task 11 marks it done in its own answer, in getTask and in the task filtered
        // feed. It gives the account 150 points and first place with 150 in the ranking.
        assertTrue(api.createWololo(token, 11).execute().body().isMeCreateWololo());
        assertTrue(api.getTask(token, 11).execute().body().isMeCreateWololo());
        Task inFeed = (Task) api.getTimeline(token, 1, null, "task", null).execute().body().getResults().get(0).getObj();
        assertTrue(inFeed.isMeCreateWololo());
        assertEquals(150, (int) api.getAccount(token).execute().body().getPoints());
        RankingAccount place = api.getRankingAccounts(token, null).execute().body().get(0);
        assertEquals(150L, (long) place.getPoints());
        assertEquals(1L, (long) place.getPosition());
        // Task 14 is refused through onTaskDisabledError.
        assertEquals("taskDisabled", outcome(api.createWololo(token, 14)));
    }

    @Test
    public void aCommentAppearsInTheListItWasPostedTo() throws Exception {
        String token = logIn("ana@example.org", "ana12345");
        api.addTaskComment(token, 12, json("comment", "Twelve trees")).execute();
        AccountComment onTask = api.getTaskComments(token, 12, 1).execute().body().getResults().get(0);
        assertEquals("Twelve trees", onTask.getComment());
        api.deleteTaskComment(token, onTask.getId()).execute();
        assertTrue(api.getTaskComments(token, 12, 1).execute().body().getResults().isEmpty());
        // Post 22 has no comments, while the next lines add one to post 21.
        assertTrue(api.getPostComments(token, 22, 1).execute().body().getResults().isEmpty());
        JsonObject reply = json("comment", "Me too");
        // With parent 41, the comment is stored as a reply. It shows up in the account comment set
        // of the first comment on post 21, not as a top-level comment.
        reply.addProperty("parent", 41);
        api.addPostComment(token, 21, reply).execute();
        AccountComment onPost = api.getPostComments(token, 21, 1).execute().body().getResults().get(0);
        assertEquals("Me too", onPost.getAccountCommentSet().get(0).getComment());
        // An edit sent through addPostReply to comment 41 gets an unsuccessful status.
        assertFalse(api.addPostReply(token, 41, json("comment", "edited")).execute().isSuccessful());
    }
}
