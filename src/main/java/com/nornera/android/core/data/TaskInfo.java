/*
 * A description of a scheduled task, fixed once it is built and made through Builder. Its alarm
 * fields are action, description, extras, receiving class and alarm code. Its job fields are job
 * id, service class, interval, latency, backoff policy, network type, periodic flag, maximum
 * execution delay and charging requirement. The builder keeps boxed fields so that an unset value
 * stays null, and the private constructor turns each unset number into 0 and each unset flag into
 * false. The builder sets only interval, latency, action, description, receiving class and alarm
 * code, so in any task built here every other field is 0, false or null.
 */
package com.nornera.android.core.data;

import android.os.Bundle;

public class TaskInfo
{
    /**
     * Fields used to describe the task as an alarm.
     */
    private String action;
    private String description;
    private Bundle extras;
    private Class<?> alarmReceivingClass;
    private int alarmCode;

    /**
     * Fields used to describe the task as a job; none of them can be set through Builder.
     */
    private Class<?> jobServiceClass;
    private long interval;
    private long latency;
    private int jobId;
    private int backoffPolicy;
    private int networkType;
    private boolean periodic;
    private long maxExecutionDelay;
    private boolean requiresCharging;

    public long getInterval()
    {
        return interval;
    }

    public long getLatency()
    {
        return latency;
    }

    public String getAction()
    {
        return action;
    }

    public Bundle getExtras()
    {
        return extras;
    }

    /**
     * 0 when the builder never set an alarm code.
     */
    public int getAlarmCode()
    {
        return alarmCode;
    }

    /**
     * Compares every field except extras, so two tasks that differ only in their Bundle are equal.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskInfo taskInfo = (TaskInfo) o;

        if (interval != taskInfo.interval) return false;
        if (latency != taskInfo.latency) return false;
        if (alarmCode != taskInfo.alarmCode) return false;
        if (jobId != taskInfo.jobId) return false;
        if (backoffPolicy != taskInfo.backoffPolicy) return false;
        if (networkType != taskInfo.networkType) return false;
        if (periodic != taskInfo.periodic) return false;
        if (maxExecutionDelay != taskInfo.maxExecutionDelay) return false;
        if (requiresCharging != taskInfo.requiresCharging) return false;
        if (action != null ? !action.equals(taskInfo.action) : taskInfo.action != null) return false;
        if (description != null ? !description.equals(taskInfo.description) : taskInfo.description != null)
            return false;
        if (alarmReceivingClass != null ? !alarmReceivingClass.equals(taskInfo.alarmReceivingClass) : taskInfo.alarmReceivingClass != null)
            return false;
        return jobServiceClass != null ? jobServiceClass.equals(taskInfo.jobServiceClass) : taskInfo.jobServiceClass == null;
    }

    public String getDescription()
    {
        return description;
    }

    public Class<?> getAlarmReceivingClass()
    {
        return alarmReceivingClass;
    }

    @Override
    public int hashCode()
    {
        // Folds each long into an int by XOR of its high and low halves, as Long.hashCode does,
        // and combines the fields with the factor 31.
        int result = (int) (interval ^ (interval >>> 32));
        result = 31 * result + (int) (latency ^ (latency >>> 32));
        result = 31 * result + (action != null ? action.hashCode() : 0);
        result = 31 * result + (extras != null ? extras.hashCode() : 0);
        result = 31 * result + alarmCode;
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (alarmReceivingClass != null ? alarmReceivingClass.hashCode() : 0);
        result = 31 * result + jobId;
        result = 31 * result + backoffPolicy;
        result = 31 * result + networkType;
        result = 31 * result + (periodic ? 1 : 0);
        result = 31 * result + (int) (maxExecutionDelay ^ (maxExecutionDelay >>> 32));
        result = 31 * result + (requiresCharging ? 1 : 0);
        result = 31 * result + (jobServiceClass != null ? jobServiceClass.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "TaskInfo{" +
                "interval=" + interval +
                ", latency=" + latency +
                ", action='" + action + '\'' +
                ", extras=" + extras +
                ", alarmCode=" + alarmCode +
                ", description='" + description + '\'' +
                ", alarmReceivingClass=" + alarmReceivingClass +
                ", jobId=" + jobId +
                ", backoffPolicy=" + backoffPolicy +
                ", networkType=" + networkType +
                ", periodic=" + periodic +
                ", maxExecutionDelay=" + maxExecutionDelay +
                ", requiresCharging=" + requiresCharging +
                ", jobServiceClass=" + jobServiceClass +
                '}';
    }

    /**
     * Unset builder values become 0 or false, and object fields stay null. Example: new
     * Builder().setAlarmCode(7).build() gives alarmCode 7, interval 0, latency 0 and periodic
     * false.
     */
    private TaskInfo(Builder builder)
    {
        interval = builder.interval != null ? builder.interval : 0;
        latency = builder.latency != null ? builder.latency : 0;
        action = builder.action;
        extras = builder.extras;
        alarmCode = builder.alarmCode != null ? builder.alarmCode : 0;
        description = builder.description;
        alarmReceivingClass = builder.alarmReceivingClass;

        jobId = builder.jobId != null ? builder.jobId : 0;
        backoffPolicy = builder.backoffPolicy != null ? builder.backoffPolicy : 0;
        networkType = builder.networkType != null ? builder.networkType : 0;
        periodic = builder.periodic != null ? builder.periodic : false;
        maxExecutionDelay = builder.maxExecutionDelay != null ? builder.maxExecutionDelay : 0;
        requiresCharging = builder.requiresCharging != null ? builder.requiresCharging : false;
        jobServiceClass = builder.jobServiceClass;
    }

    /**
     * Each setter returns the builder for chaining, and calling a setter twice keeps the last
     * value. build can be called more than once, each time making a new TaskInfo from the current
     * values.
     */
    public static class Builder
    {
        private String action;
        private String description;
        private Bundle extras;
        private Class<?> alarmReceivingClass;
        /**
         * Boxed so that null means unset until build.
         */
        private Integer alarmCode;
        private Integer jobId;
        private Class<?> jobServiceClass;
        private Long interval;
        private Long latency;
        private Integer backoffPolicy;
        private Integer networkType;
        private Boolean periodic;
        private Long maxExecutionDelay;
        private Boolean requiresCharging;

        public Builder setInterval(long interval)
        {
            this.interval = interval;
            return this;
        }

        public Builder setLatency(long latency)
        {
            this.latency = latency;
            return this;
        }

        public Builder setAction(String action)
        {
            this.action = action;
            return this;
        }

        public Builder setDescription(String description)
        {
            this.description = description;
            return this;
        }

        public Builder setAlarmReceivingClass(Class<?> alarmReceivingClass)
        {
            this.alarmReceivingClass = alarmReceivingClass;
            return this;
        }

        public Builder setAlarmCode(int alarmCode)
        {
            this.alarmCode = alarmCode;
            return this;
        }

        public TaskInfo build()
        {
            // Reads the builder's values at this moment, so setter calls made afterwards do not
            // change a task that is already built.
            return new TaskInfo(this);
        }
    }
}
