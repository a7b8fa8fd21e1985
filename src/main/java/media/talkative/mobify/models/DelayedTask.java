/*
 * Stores a task id together with a scheduled date-time, a notification flag and an int type code,
 * and extends SugarRecord so it can be saved as a table row. setCalendarFromType turns the stored
 * type into a concrete Calendar based on the current clock and saves it through setDateTime.
 * setType therefore has to be called before it, or the default type 0 is used.
 */
package media.talkative.mobify.models;

import com.orm.SugarRecord;

import java.util.Calendar;

public class DelayedTask extends SugarRecord {
    private Long mTaskId;
    private Calendar mDateTime;
    private Boolean mNotification;

    private int mType;

    // used as types
    public static final int TONIGHT = 0;
    public static final int TOMORROW_MORNING = 1;
    public static final int TOMORROW_AT_NOON = 2;
    public static final int TOMORROW_AFTERNOON = 3;
    public static final int TOMORROW_NIGHT = 4;

    public DelayedTask() {
    }

    public Calendar getDateTime() {
        return mDateTime;
    }

    public Boolean getNotification() {
        return mNotification;
    }

    public Long getTaskId() {
        return mTaskId;
    }

    public int getType() {
        return mType;
    }

    /**
     * Starts from the current time. Type 0 keeps today's date at 20:00, and types 1 to 3 move to
     * tomorrow at 8, 12 and 16. Any other value, including 4 or an unknown code, falls to tomorrow
     * at 20:00. For example, type 2 run on the evening of 31 January gives 1 February
     * 12:00:00.000, because add rolls the month over.
     */
    public void setCalendarFromType() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());

        // TONIGHT keeps today's date even when the current time is already past 20:00, so the
        // result can lie in the past.
        if (mType == TONIGHT) {
            calendar.set(Calendar.HOUR_OF_DAY, 20);
        } else if (mType == TOMORROW_MORNING) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 8);
        } else if (mType == TOMORROW_AT_NOON) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 12);
        } else if (mType == TOMORROW_AFTERNOON) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 16);
        } else {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 20);
        }

        // Clearing minute, second and millisecond makes every result land exactly on the hour.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        setDateTime(calendar);
    }

    public void setDateTime(Calendar dateTime) {
        mDateTime = dateTime;
    }

    public void setNotification(Boolean notification) {
        mNotification = notification;
    }

    public void setTaskId(Long taskId) {
        mTaskId = taskId;
    }

    public void setType(int type) {
        mType = type;
    }

    @Override
    public String toString() {
        return "TaskId: " + mTaskId + " - Notification: " + mNotification + "Type: " + mType +" - Date: " + mDateTime;
    }
}
