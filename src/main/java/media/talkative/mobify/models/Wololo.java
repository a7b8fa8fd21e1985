/*
 * Plain Gson-mapped record of one wololo from the server, exposing its status, bonus, creation
 * time, nested task and the account and task ids through getters and setters.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

/**
 * A wololo made by an account for a particular task, as returned by the server.
 */
public class Wololo {
    /**
     * Status and creation time are kept as the server's raw strings; nothing here checks or parses
     * them.
     */
    @SerializedName("status")   private String mStatus;
    @SerializedName("bonus")    private Long mBonus;
    /**
     * The nested task and task_id arrive as separate keys, so either may be null on its own and
     * nothing here keeps mTaskId equal to the nested task's id.
     */
    @SerializedName("task")    private Task mTask;
    @SerializedName("task_id")      private Long mTaskId;
    @SerializedName("account_id")   private Long mAccountId;
    @SerializedName("created_at")   private String mCreatedAt;


    public Long getAccountId() {
        return mAccountId;
    }

    public Long getBonus() {
        return mBonus;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getStatus() {
        return mStatus;
    }

    public Task getTask() {
        return mTask;
    }

    public Long getTaskId() {
        return mTaskId;
    }

    public void setAccountId(Long accountId) {
        this.mAccountId = accountId;
    }

    public void setBonus(Long bonus) {
        this.mBonus = bonus;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTask(Task task) {
        this.mTask = task;
    }

    public void setTaskId(Long taskId) {
        this.mTaskId = taskId;
    }
}
