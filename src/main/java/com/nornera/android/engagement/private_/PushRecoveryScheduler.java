package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.TaskInfo;
import com.nornera.android.core.data.TaskScheduler;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.engagement.InLocoEngagementReceiver;

import java.util.concurrent.TimeUnit;

public class PushRecoveryScheduler {

	/**
	 * Class tag for logging
	 */
	private static final String logTag = LogTags.buildTagForClass(PushRecoveryScheduler.class);

	/**
	 * Interval to check service registration (ms)
	 */
	static final long intervalMillis = TimeUnit.HOURS.toMillis(4L);

	private TaskScheduler scheduler;

	public PushRecoveryScheduler(Context context, TaskScheduler scheduler) {
		AppContext.init(context);
		this.scheduler = scheduler;
	}

	/**
	 * Schedules the alarm that checks the push device registration
	 */
	protected void scheduleRecovery() {

		// 33 is the alarm code of the push registration recovery task
		if(scheduler.isScheduled(33)) {
			// Does nothing if the alarm is already scheduled, so repeated calls never stack extra
			// alarms.
			return;
		}

		TaskInfo.Builder builder = new TaskInfo.Builder();
		builder.setAlarmCode(33);
		// InLocoEngagementReceiver matches on this exact action and runs recoverRegistration.
		builder.setAction("com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV");
		builder.setDescription("[Push Registration Recovery]");
		builder.setInterval(intervalMillis);
		builder.setLatency(intervalMillis);
		builder.setAlarmReceivingClass(InLocoEngagementReceiver.class);

		TaskInfo taskInfo = builder.build();
		scheduler.schedule(taskInfo);
	}

	protected void cancelRecovery() {
		// Cancelling an alarm that was never scheduled does nothing.
		if(scheduler.isScheduled(33)) {
			scheduler.cancel(33);
		}
	}

}
