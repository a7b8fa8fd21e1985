/*
 * Sends the device's Firebase messaging token to the backend when Firebase issues a new one. The
 * same upload is available as a static method that takes a context and a token. Nothing is sent
 * unless a login is held. The request body holds the platform, the organization id when one is
 * known, the app version name and the token. It is posted asynchronously with the login's token,
 * and the outcome is only logged.
 */
package media.talkative.mobify.services;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.JsonObject;

import java.util.Objects;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.utilities.ThemeDrawables;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = MyFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        sendTokenToServer(getApplicationContext(), s);
    }

    /**
     * Returns without sending when getLogin(false) gives null, so a token issued before login is
     * not uploaded by this call.
     */
    public static void sendTokenToServer(Context context, String refreshedToken) {
        MobifyApplication mobifyApplication = MobifyApplication.getInstance();
        Login login = mobifyApplication.getLogin(false);
        if (login == null) {
            return;
        }

        String organization = null;
        try {
            // requireNonNull turns a missing organization id into an exception. The catch then
            // leaves organization null, and the field is omitted from the body.
            organization = Objects.requireNonNull(ThemeDrawables.Companion.getCurrentOrganizationId(context)).toString();
        } catch (Exception e) {
            Log.d(TAG, "Failed to get organizationId");
        } finally {
            // A restricted build always reports its fixed organization
            if (context.getResources().getBoolean(R.bool.hasRestrictOrganization)) {
                // Because this runs in finally, the restricted id replaces any id looked up and
                // also fills in when the lookup failed.
                organization = String.valueOf(context.getResources().getInteger(R.integer.restrictedOrganizationId));
            }
        }

        // If the package lookup fails, app_version is still sent, as an empty string.
        String appVersion = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("type", "android");
        // Organization is the only optional field. type, app_version and token are always added.
        if (organization != null) {
            jsonObject.addProperty("organization", organization);
        }
        jsonObject.addProperty("app_version", appVersion);
        jsonObject.addProperty("token", refreshedToken);

        Call<ResponseBody> call = mobifyApplication.getCenturionInterface().registerToken(login.getToken(), jsonObject);
        // Success and failure are only logged, and this code makes no retry.
        new Executor<ResponseBody>().execAsync(call, new APICallbackImpl<ResponseBody>() {
            @Override
            public void onSuccess(ResponseBody apiResponseDto) {
                Log.d(TAG, "SUCCESS sending notification token");
            }

            @Override
            public void onError(String message) {
                Log.d(TAG, "FAILED to send notification Token");
            }
        });
    }
}
