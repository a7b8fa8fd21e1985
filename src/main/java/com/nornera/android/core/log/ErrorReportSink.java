package com.nornera.android.core.log;

import com.nornera.android.core.Initializer;

/**
 * A destination to send error reports to.
 */
public interface ErrorReportSink {

    /**
     * Instructs the {@link ErrorReportSink} to schedule the sending of the stored error reports.
     */
    void flush();

    /**
     * Reports an error to the destination.
     *
     * @param errorMessage  the error message
     * @param errorCause    the error exception, providing stack trace information
     * @param callingModule information about what module called initializers
     */
    void notifyError(String errorMessage, Throwable errorCause, Initializer callingModule);

    /**
     * Reports an error to the destination with no callback. Also allows the caller to specify
     * whether the error is critical.
     *
     * @param message       the message body of the error report
     * @param throwable     the error exception
     * @param callingModule info about what module called the initializers
     * @param isCritical    whether the error is critical for the calling module
     */
    void notifyErrorSilently(String message, Throwable throwable, Initializer callingModule, boolean isCritical);

}
