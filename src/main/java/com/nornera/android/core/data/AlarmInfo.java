/*
 * Value object that AlarmScheduler reads to build and register an alarm broadcast: action,
 * receiver class, description, start delay, repeat interval and extras. The values are collected
 * on the nested Builder, either set by hand or copied from a TaskInfo through from(), and fixed by
 * build(). Equality and hashing use every field except the extras Bundle, so two alarms that
 * differ only in their extras compare equal.
 */
package com.nornera.android.core.data;

import android.os.Bundle;

/**
 * Alarm information to be stored for a scheduled alarm
 */
public class AlarmInfo
{

  private String action;
  private Class<?> receiverClass;
  private String description;
  private long latencyMillis;
  private long intervalMillis;
  private Bundle extras;

  /**
   * Latency or interval left unset (null) on the builder becomes 0; with an interval of 0,
   * isRepeating() is false, so the alarm fires once.
   */
  AlarmInfo(Builder builder)
  {
    latencyMillis = builder.latencyMillis != null ? builder.latencyMillis : 0;
    intervalMillis = builder.intervalMillis != null ? builder.intervalMillis : 0;
    action = builder.action;
    receiverClass = builder.receiverClass;
    description = builder.description;
    extras = builder.extras;
  }

  public String getAction()
  {
    return action;
  }

  public Class<?> getReceiverClass()
  {
    return receiverClass;
  }

  public long getInterval()
  {
    return intervalMillis;
  }

  public long getLatency()
  {
    return latencyMillis;
  }

  public Bundle getExtras()
  {
    return extras;
  }

  @Override
  public boolean equals(Object object)
  {
    if (this == object) return true;
    // Requires the exact class, so an instance of a subclass never equals a plain AlarmInfo.
    if (object == null || AlarmInfo.class != object.getClass()) return false;

    AlarmInfo alarmInfo = (AlarmInfo) object;

    if (latencyMillis != alarmInfo.latencyMillis) return false;
    if (intervalMillis != alarmInfo.intervalMillis) return false;
    if (action != null ? !action.equals(alarmInfo.action) : alarmInfo.action != null)
      return false;
    if (receiverClass != null ? !receiverClass.equals(alarmInfo.receiverClass) : alarmInfo.receiverClass != null)
      return false;
    return description != null ? description.equals(alarmInfo.description) : alarmInfo.description == null;

  }

  /**
   * Any positive interval marks the alarm as repeating, and AlarmScheduler then calls setRepeating
   * instead of set; zero or a negative interval means a one-shot alarm.
   */
  boolean isRepeating()
  {
    return intervalMillis > 0;
  }

  @Override
  public int hashCode()
  {
    // Standard multiplier-31 hash over the same fields that equals compares; each long is folded
    // to an int by XOR of its high and low 32 bits, e.g. 60000 stays 60000 because its high half
    // is 0.
    int result = action != null ? action.hashCode() : 0;
    result = 31 * result + (receiverClass != null ? receiverClass.hashCode() : 0);
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (int) (latencyMillis ^ (latencyMillis >>> 32));
    result = 31 * result + (int) (intervalMillis ^ (intervalMillis >>> 32));
    return result;
  }

  @Override
  public String toString()
  {
    return "AlarmInfo{" +
        "action='" + action + '\'' +
        ", receiverClass=" + (receiverClass != null ? receiverClass.getName() : "null") +
        ", description='" + description + '\'' +
        ", latency=" + latencyMillis +
        ", interval=" + intervalMillis +
        ", extras=" + extras +
        '}';
  }

  /**
   * Copies every scheduling field from the TaskInfo; because the setters take primitive longs,
   * latency and interval are always non-null here, even when the task's values are 0.
   */
  public static AlarmInfo from(TaskInfo taskInfo)
  {
    Builder alarmInfoBuilder = new Builder();
    alarmInfoBuilder.setInterval(taskInfo.getInterval());
    alarmInfoBuilder.setLatency(taskInfo.getLatency());
    alarmInfoBuilder.setAction(taskInfo.getAction());
    alarmInfoBuilder.setDescription(taskInfo.getDescription());
    alarmInfoBuilder.setReceiverClass(taskInfo.getAlarmReceivingClass());
    alarmInfoBuilder.setExtras(taskInfo.getExtras());

    return alarmInfoBuilder.build();
  }

  /**
   * Mutable collector for AlarmInfo fields; each setter returns the builder for chaining, and
   * every build() call makes a new AlarmInfo from the current values.
   */
  public static class Builder
  {

    public String action;
    public Class<?> receiverClass;
    public String description;
    Long latencyMillis;
    public Long intervalMillis;
    public Bundle extras;

    public AlarmInfo build()
    {
      return new AlarmInfo(this);
    }

    public Builder setDescription(String description)
    {
      this.description = description;
      return this;
    }

    public Builder setAction(String action)
    {
      this.action = action;
      return this;
    }

    public Builder setInterval(long intervalMillis)
    {
      this.intervalMillis = (intervalMillis);
      return this;
    }

    public Builder setReceiverClass(Class<?> receiverClass)
    {
      this.receiverClass = receiverClass;
      return this;
    }

    public Builder setLatency(long latencyMillis)
    {
      this.latencyMillis = (latencyMillis);
      return this;
    }

    public Builder setExtras(Bundle extras)
    {
      this.extras = extras;
      return this;
    }
  }
}
