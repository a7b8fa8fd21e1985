/*
 * A PermissionsFragment that sends permission results to the PermissionRequester from
 * EngagementServiceLocator. It reports its own errors to the locator's error sink under the core
 * permissions fragment module. createFactory returns a FragmentFactory that builds the fragment
 * with the given bundle as its arguments.
 */
package com.nornera.android.engagement.private_;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.CoreModules;
import com.nornera.android.core.BaseFragment;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.permissions.PermissionsFragment;
import com.nornera.android.core.util.FragmentFactory;

public class PushFragment extends PermissionsFragment {

  private static final String logTag = LogTags.buildTagForClass(PushFragment.class);

  /**
   * Each create call returns a new fragment that carries the bundle as its arguments.
   */
  public static FragmentFactory createFactory() {
    return new FragmentFactory() {

      @Override
      public Fragment create(Activity activity, Bundle bundle) {
        return newFragment(activity, bundle);
      }

      // This is a separate method so the same construction can also be returned as an BaseFragment.
      public BaseFragment newFragment(Activity activity, Bundle bundle) {
        PushFragment fragment = new PushFragment();
        fragment.setArguments(bundle);
        return fragment;
      }
    };
  }

  /**
   * The passed tag is replaced by this class's tag; reporting is the same as for uncaught
   * exceptions.
   */
  public void onError(String tag, Throwable throwable) {
    EngagementServiceLocator.getConfig().notifyError(logTag, throwable, CoreModules.Permissions.fragmentModule);
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable) {
    EngagementServiceLocator.getConfig().notifyError(logTag, throwable, CoreModules.Permissions.fragmentModule);
  }

  @Override
  public void onPermissionsResult(String[] permissions, boolean[] grant, boolean[] deny) {
    // Before the SDK is set up, the locator returns a placeholder, so results go to the
    // placeholder.
    EngagementServiceLocator.getDispatcher().onPermissionsResult(permissions, grant, deny);
  }
}
