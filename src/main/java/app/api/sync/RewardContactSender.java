/*
 * Sends a contact request about a reward to the organization that owns the ranking, as a multipart
 * form with a single description field. The async call is bracketed by sync events from
 * EventDispatcher: a paused event fires before the request, and both the success and the error
 * callbacks end with notifySyncFinished.
 */
package app.api.sync;

import app.events.EventDispatcher;

import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Contact;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.Reward;

import okhttp3.MultipartBody;

import retrofit2.Call;

public class RewardContactSender
{
    private static RewardContactSender instance;

    private RewardContactSender()
    {
    }

    public static synchronized RewardContactSender getInstance()
    {
        if(instance == null)
            instance = new RewardContactSender();
        return instance;
    }

    public void sendRewardContact(Ranking ranking, Reward reward)
    {
        EventDispatcher.getInstance().notifySyncPaused();

        Login token = MobifyApplication.getInstance().getLogin();
        // The description comes from a formatted string resource, with the ranking title as the
        // first argument and the reward title as the second.
        String description = String.format(MobifyApplication.getInstance().getString(R.string.reward_contact_description), ranking.getTitle(), reward.getTitle());
        // FORM type makes the body multipart/form-data, so the description travels as a named form
        // part.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("description", description);
        long organizationId = ranking.getOrganization();

        // The organization id from the ranking is sent as a decimal string in the request path
        // arguments.
        Call<Contact> sendCall = MobifyApplication.getInstance().getCenturionInterface().sendContact(token.getToken(), String.valueOf(organizationId), builder.build());
        Executor<Contact> executor = new Executor<>();
        executor.execAsync(sendCall, new APICallbackImpl<Contact>() {
            @Override
            public void onSuccess(Contact data)
            {
                // On success the resumed event comes before the finished event.
                EventDispatcher.getInstance().notifySyncResumed();
                EventDispatcher.getInstance().notifySyncFinished();
            }

            @Override
            public void onError(String error)
            {
                // On error the started event is sent before the finished event.
                EventDispatcher.getInstance().notifySyncStarted();
                EventDispatcher.getInstance().notifySyncFinished();
            }
        });

    }
}
