/*
 * Checks how CallbackImpl turns a Retrofit response into a call on an APICallback. Each test
 * builds a Response, hands it to CallbackImpl.onResponse on the test thread through answer(), and
 * reads back which Recorder method was called and what it was given.
 */
package media.talkative.mobify.base.api;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import java.lang.reflect.Proxy;
import org.junit.Test;
import retrofit2.Call;
import retrofit2.Response;

/** The backend's answers end in exactly one APICallback method, chosen by the status and error code. */
public class CallbackImplTest {

    /** Records the one callback method that was called, with its argument. */
    static class Recorder implements APICallback<String> {
        /**
         * Holds only the last call, so a second call to the Recorder would overwrite the first.
         */
        String called;
        Object value;

        private void hear(String name, Object arg) { called = name; value = arg; }
        @Override public void onSuccess(String response) { hear("success", response); }
        @Override public void onError(String description) { hear("error", description); }
        @Override public void onServerError(String description) { hear("server", description); }
        @Override public void onInternalServerError(String description) { hear("internal", description); }
        @Override public void onAccountBlockedError(String description) { hear("blocked", description); }
        @Override public void onTaskDisabledError(String description) { hear("taskDisabled", description); }
        @Override public void onAuthenticationFailedError(String description) { hear("authentication", description); }
        @Override public void onOAuthTokenInvalidError(String description) { hear("oauth", description); }
        @Override public void onAccountDisabledError(String description) { hear("disabled", description); }
        @Override public void onUniqueError(String description) { hear("unique", description); }
        @Override public void onFieldError(JsonArray errorList) { hear("field", errorList); }
    }

    /**
     * The Call is a dynamic proxy whose methods all return null. A method with a primitive result
     * would throw NullPointerException, so this works only while onResponse does not use the call.
     */
    private static Recorder answer(Response<String> response) {
        Recorder recorder = new Recorder();
        @SuppressWarnings("unchecked")
        Call<String> call = (Call<String>) Proxy.newProxyInstance(Call.class.getClassLoader(),
                new Class<?>[] {Call.class}, (proxy, method, args) -> null);
        // Runs synchronously, so the Recorder is filled by the time this line returns.
        new CallbackImpl<String>(recorder).onResponse(call, response);
        return recorder;
    }

    private static Response<String> error(int code, String body) {
        // Retrofit's Response.error accepts only status codes of 400 and above; the body is tagged
        // as JSON.
        return Response.error(code, ResponseBody.create(MediaType.parse("application/json"), body));
    }

    @Test
    public void successHandsOnTheBody() {
        Recorder recorder = answer(Response.success("feed"));
        assertEquals("success", recorder.called);
        assertEquals("feed", recorder.value);
    }

    @Test
    public void knownCodesReachTheirOwnCallback() {
        // A 400 with code "unique" goes to onUniqueError, which is given the "errors" string
        // "E-mail already used".
        Recorder taken = answer(error(400, "{\"code\":\"unique\",\"errors\":\"E-mail already used\"}"));
        assertEquals("unique", taken.called);
        assertEquals("E-mail already used", taken.value);
        // The status alone does not pick the method: a 401 with "expired_password" goes to the
        // authentication callback, and a 403 with "account_blocked" goes to the blocked one.
        assertEquals("authentication", answer(error(401, "{\"code\":\"expired_password\",\"errors\":\"x\"}")).called);
        assertEquals("blocked", answer(error(403, "{\"code\":\"account_blocked\",\"errors\":\"x\"}")).called);
        // With "field_error" the "errors" value is a JSON array and is passed on whole, so its
        // size is 1 here.
        Recorder fields = answer(error(400, "{\"code\":\"field_error\",\"errors\":[{\"email\":\"invalid\"}]}"));
        assertEquals("field", fields.called);
        assertEquals(1, ((JsonArray) fields.value).size());
    }

    @Test
    public void unknownCodeIsAServerErrorAndOtherStatusesAnInternalOne() {
        // A 400 whose code is not known falls to onServerError, with the "errors" text.
        Recorder unknown = answer(error(400, "{\"code\":\"other\",\"errors\":\"Something\"}"));
        assertEquals("server", unknown.called);
        assertEquals("Something", unknown.value);
        // A 500 goes to onInternalServerError with the raw body "down", which is not JSON.
        Recorder internal = answer(error(500, "down"));
        assertEquals("internal", internal.called);
        assertEquals("down", internal.value);
        // A 400 whose body cannot be parsed as JSON ends in the plain onError.
        assertEquals("error", answer(error(400, "not json")).called);
    }
}
