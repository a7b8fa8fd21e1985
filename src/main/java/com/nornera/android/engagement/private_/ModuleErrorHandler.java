/*
 * Adapts an ErrorReportSink to ErrorListener. Each error is reported silently under the given log
 * tag and module, and errors are dropped when no reporter was supplied.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.ErrorListener;
import com.nornera.android.core.log.ErrorReportSink;

public class ModuleErrorHandler implements ErrorListener {
  private ErrorReportSink errorReporter;
  private EngageModules.EngageModule module;
  private String logTag;

  public ModuleErrorHandler(ErrorReportSink errorReporter,
                            EngageModules.EngageModule module,
                            String logTag) {
    this.errorReporter = errorReporter;
    this.module = module;
    this.logTag = logTag;
  }

  @Override
  public void onError(Throwable t) {
    if (errorReporter != null) {
      errorReporter.notifyErrorSilently(logTag, t, module, false);
    }
  }

}
