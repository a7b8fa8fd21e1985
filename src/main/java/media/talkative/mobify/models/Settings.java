/*
 * Holds four push-notification preferences that Gson reads from JSON and that are stored as a row
 * through SugarRecord. The accessors read and write the fields directly, with no checks.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

public class Settings extends SugarRecord {

    /**
     * All four flags are primitive booleans, so any key absent from the JSON leaves that
     * preference false rather than null.
     */
    @SerializedName("push_new_post")
    private boolean mPushNewPost;

    @SerializedName("push_new_rumor")
    private boolean mPushNewRumor;

    @SerializedName("push_new_task")
    private boolean mPushNewTask;

    @SerializedName("push_wololo")
    private boolean mPushWololo;


    //================================================================================
    // GET & SET
    //================================================================================

    public boolean isPushNewPost() {
        return mPushNewPost;
    }

    public boolean isPushNewRumor() {
        return mPushNewRumor;
    }

    public boolean isPushNewTask() {
        return mPushNewTask;
    }

    public boolean isPushWololo() {
        return mPushWololo;
    }

    /**
     * The setters do not call save, so a change stays in memory until the record is saved.
     */
    public void setPushNewPost(boolean pushNewPost) {
        mPushNewPost = pushNewPost;
    }

    public void setPushNewRumor(boolean pushNewRumor) {
        mPushNewRumor = pushNewRumor;
    }

    public void setPushNewTask(boolean pushNewTask) {
        mPushNewTask = pushNewTask;
    }

    public void setPushWololo(boolean pushWololo) {
        mPushWololo = pushWololo;
    }
}
