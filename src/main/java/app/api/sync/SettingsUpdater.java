/*
 * Singleton that sends four push-notification flags to the server and copies the server's answer
 * into the locally stored account settings; it also sends a notification acknowledgement whose
 * result is ignored. Progress goes to a caller-supplied SettingsCallback or, when that is null, to
 * EventDispatcher events, and each outcome uses exactly one of the two channels. The flags are
 * written as a JSON string, parsed into a Gson JsonObject and sent as the request body.
 */
package app.api.sync;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Settings;

import okhttp3.ResponseBody;

import retrofit2.Call;

import app.events.EventDispatcher;

public class SettingsUpdater
{
    private static SettingsUpdater instance;

    private SettingsUpdater()
    {
    }

    public static synchronized SettingsUpdater getInstance()
    {
        if (instance == null)
            instance = new SettingsUpdater();
        return instance;
    }

    /**
     * The callback order is onStart, then onSuccess or onError, then onFinished. Without a
     * callback, the start maps to notifySettingsApplied, success to saved plus changed, and
     * failure to reset plus changed. When there is no login, the failure path runs at once.
     */
    public void updatePushSettings(final boolean pushNewTask, final boolean pushWololo, final boolean pushNewPost, final boolean pushNewRumor, final SettingsCallback callback)
    {
        if (callback != null)
            callback.onStart();
        else
            EventDispatcher.getInstance().notifySettingsApplied();

        String settingsJson = buildSettingsJson(pushNewTask, pushWololo, pushNewPost, pushNewRumor);

        JsonParser parser = new JsonParser();
        final JsonObject settings = parser.parse(settingsJson).getAsJsonObject();
        final Login login = MobifyApplication.getInstance().getLogin();

        if (login != null)
        {
            // May be null; in that case the settings returned by the server become the account's
            // settings.
            final Settings accountSettings = login.getAccount().getSettings();

            Call<Settings> updateCall = MobifyApplication.getInstance().getCenturionInterface().updateSettings(login.getToken(), settings);
            Executor<Settings> updateExecutor = new Executor<>();
            updateExecutor.execAsync(updateCall, new APICallbackImpl<Settings>()
            {
                @Override
                public void onSuccess(Settings data)
                {
                    // Existing settings receive only the four push flags from the response and are
                    // then saved. When none exist, the returned object is saved, attached to the
                    // account, and the account is saved as well.
                    if (accountSettings != null)
                    {
                        accountSettings.setPushNewPost(data.isPushNewPost());
                        accountSettings.setPushNewRumor(data.isPushNewRumor());
                        accountSettings.setPushNewTask(data.isPushNewTask());
                        accountSettings.setPushWololo(data.isPushWololo());
                        accountSettings.save();
                    }
                    else
                    {
                        data.save();
                        login.getAccount().setSettings(data);
                        login.getAccount().save();
                    }

                    if (callback != null)
                    {
                        callback.onSuccess();
                        callback.onFinished();
                    }
                    else
                    {
                        EventDispatcher.getInstance().notifySettingsSaved();
                        EventDispatcher.getInstance().notifySettingsChanged();
                    }
                }

                @Override
                public void onError(String error)
                {
                    if (callback != null)
                    {
                        callback.onError();
                        callback.onFinished();
                    }
                    else
                    {
                        EventDispatcher.getInstance().notifySettingsReset();
                        EventDispatcher.getInstance().notifySettingsChanged();
                    }
                }
            });
        }
        else if (callback != null)
        {
            callback.onError();
            callback.onFinished();
        }
        else
        {
            EventDispatcher.getInstance().notifySettingsReset();
            EventDispatcher.getInstance().notifySettingsChanged();
        }
    }

    /**
     * Builds a flat JSON object with four boolean fields; e.g. (true, false, true, false) gives
     * {"push_new_task":true,"push_wololo":false,"push_new_post":true,"push_new_rumor":false}.
     */
    private String buildSettingsJson(boolean pushNewTask, boolean pushWololo, boolean pushNewPost, boolean pushNewRumor)
    {
        StringBuilder settingsBuilder = new StringBuilder();

        settingsBuilder.append("\"push_new_task\":").append(pushNewTask).append(",");
        settingsBuilder.append("\"push_wololo\":").append(pushWololo).append(",");
        settingsBuilder.append("\"push_new_post\":").append(pushNewPost).append(",");
        settingsBuilder.append("\"push_new_rumor\":").append(pushNewRumor).append(",");

        // Each field was appended with a trailing comma. The length is read after "{" has been
        // inserted, so cutting one character removes the last comma before "}" is appended.
        settingsBuilder.insert(0, "{").setLength(settingsBuilder.length() - 1);
        String settingsJson = settingsBuilder.append("}").toString();

        return settingsJson;
    }

    /**
     * Tells the server the alert was acknowledged; both outcomes are ignored, and nothing is sent
     * without a login.
     */
    public void acknowledgeNotification(long alertId)
    {
        Login token = MobifyApplication.getInstance().getLogin();
        if (token != null)
        {
            Call<ResponseBody> acknowledgeCall = MobifyApplication.getInstance().getCenturionInterface().acknowledgeNotification(token.getToken(), String.valueOf(alertId));
            Executor<ResponseBody> executor = new Executor<>();
            executor.execAsync(acknowledgeCall, new APICallbackImpl<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody data) {

                }

                @Override
                public void onError(String error) {

                }
            });
        }
    }

    /**
     * Caller-side alternative to the EventDispatcher events of updatePushSettings, used whenever a
     * non-null instance is passed.
     */
    public interface SettingsCallback
    {
        void onStart();

        void onSuccess();

        void onError();

        void onFinished();
    }
}
