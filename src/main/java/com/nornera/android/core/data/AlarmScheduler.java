/*
 * Registers broadcast alarms with AlarmManager on the elapsed-realtime clock, waking the device,
 * and keeps each alarm code's AlarmInfo in memory so the matching PendingIntent can be rebuilt
 * later. scheduleAlarm stores the info before anything else, because getPendingIntent, hasAlarm
 * and cancelAlarm all rebuild the intent from that map and get null for a code it does not hold.
 */
package com.nornera.android.core.data;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlarmScheduler
{

  static
  {
    LogTags.buildTagForClass(AlarmScheduler.class);
  }

  /**
   * Concurrent map from alarm code to its AlarmInfo; scheduleAlarm adds entries and only
   * cancelAlarm removes them.
   */
  private Map<Integer, AlarmInfo> alarms;

  public AlarmScheduler(Context context)
  {
    AppContext.init(context);
    alarms = new ConcurrentHashMap<>();
  }

  public PendingIntent getPendingIntent(int alarmCode)
  {
    return createPendingIntent(alarmCode, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  public void cancelAlarm(int alarmCode)
  {
    if (hasAlarm(alarmCode))
    {
      PendingIntent pendingIntent = getPendingIntent(alarmCode);
      AlarmManager manager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      manager.cancel(pendingIntent);
      pendingIntent.cancel();
      alarms.remove(alarmCode);
    }
  }

  public boolean hasAlarm(int alarmCode)
  {
    // FLAG_NO_CREATE yields null when no matching PendingIntent exists, so this is false both for
    // unknown codes and for codes whose intent the system no longer holds.
    return createPendingIntent(alarmCode, PendingIntent.FLAG_NO_CREATE) != null;
  }

  public PendingIntent createPendingIntent(int alarmCode, int flag)
  {
    AlarmInfo info = alarms.get(alarmCode);
    if (info != null)
    {
      // The alarm code is also used as the PendingIntent request code, so intents for different
      // codes stay distinct even when action and receiver are the same.
      Intent intent = new Intent(AppContext.get(), info.getReceiverClass());
      intent.setAction(info.getAction());
      intent.setPackage(AppContext.get().getPackageName());
      if (info.getExtras() != null)
      {
        intent.putExtras(info.getExtras());
      }
      return PendingIntent.getBroadcast(AppContext.get(), alarmCode, intent, flag);
    }

    return null;
  }

  public boolean scheduleAlarm(int id, AlarmInfo info)
  {
    alarms.put(id, info);
    long nowElapsed = SystemClock.elapsedRealtime();
    // The first trigger is the latency added to the current elapsed time; e.g. now = 10000 ms with
    // latency 5000 gives 15000.
    long startTimeElapsed = info.getLatency() + nowElapsed;

    // Fails only when the sum is earlier than now, that is, a negative latency or a long overflow;
    // the alarm is then cancelled and false is returned.
    boolean validTime = startTimeElapsed >= nowElapsed;
    if (validTime)
    {
      AlarmManager alarmManager = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
      if (info.isRepeating())
      {
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimeElapsed, info.getInterval(), getPendingIntent(id));
      }
      else
      {
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, startTimeElapsed, getPendingIntent(id));
      }
      onAlarmScheduled(startTimeElapsed, info);
    }
    else
    {
      cancelAlarm(id);
      return false;
    }
    return true;
  }

  private void onAlarmScheduled(long startTime, AlarmInfo info)
  {

  }

}
