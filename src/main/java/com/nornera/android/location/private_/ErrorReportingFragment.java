package com.nornera.android.location.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.ErrorReporting;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.FragmentFactory;

/**
 * A permission request fragment that sends its errors and uncaught exceptions to the location SDK
 * logger with ERROR severity.
 */
public class ErrorReportingFragment
    extends PermissionsFragment
{

  private static final String TAG = LogTags.buildTagForClass(ErrorReportingFragment.class);

  public static FragmentFactory createFactory()
  {
    return new FragmentFactory()
    {
      @Override
      public Fragment create(Activity activity, Bundle arguments)
      {
        return createFragment(activity, arguments);
      }

      public BaseFragment createFragment(Activity activity, Bundle arguments)
      {
        ErrorReportingFragment fragment = new ErrorReportingFragment();
        fragment.setArguments(arguments);
        return fragment;
      }
    };
  }

  /**
   * The message text is not forwarded, only the throwable is logged.
   */
  @Override
  public void onError(String message, Throwable e)
  {
    LocationSdkAccessor.getLogger().notifyError(TAG, e, ErrorReporting.Severity.ERROR);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable ex)
  {
    LocationSdkAccessor.getLogger().notifyError(TAG, ex, ErrorReporting.Severity.ERROR);
  }

  /**
   * Hands permission results on to the SDK permission helper. The three arrays are expected to
   * line up index by index.
   */
  @Override
  public void onPermissionsResult(String[] permissions, boolean[] grantResults, boolean[] needsRationale)
  {
    LocationSdkAccessor.getPermissionHelper().handlePermissionsResult(permissions, grantResults, needsRationale);
  }

}
