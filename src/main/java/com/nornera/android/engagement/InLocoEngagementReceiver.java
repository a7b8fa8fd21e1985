/*
 * Receives broadcasts for the engagement SDK and hands each one to a Handler, which does the work
 * on a pool thread. Handler.newInstance uses a Factory registered in ServiceRegistry under
 * Handler.class if there is one, and otherwise builds the default. Two actions are handled. A
 * notification click opens the push message. The recovery alarm set by PushRecoveryScheduler logs
 * the trigger and asks the push controller to recover the registration.
 */
package com.nornera.android.engagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.util.Factory;
import com.nornera.android.core.util.ServiceRegistry;
import com.nornera.android.core.util.Threads;
import com.nornera.android.engagement.private_.EngageModules;
import com.nornera.android.engagement.private_.EngagementServiceLocator;
import com.nornera.android.engagement.private_.NotificationClickHelper;
import com.nornera.android.engagement.private_.PushHandler;

/**
 * BroadcastReceiver that handles InLoco notification clicks and the push registration recovery alarm.
 * Add this as a receiver in your AndroidManifest file.
 */
public class InLocoEngagementReceiver extends BroadcastReceiver {


  /**
   * Created on the first broadcast and reused for later broadcasts on the same receiver instance.
   */
  private Handler receiverHandler;

  @Override
  public final void onReceive(Context context, Intent intent) {
    if(receiverHandler == null) {
      receiverHandler = Handler.newInstance();
    }
    receiverHandler.onReceive(context,intent);
  }

  public static class Handler {

    private final String TAG = LogTags.buildTagForClass(Handler.class);

    /**
     * A Factory found in ServiceRegistry takes precedence; its create() result is cast to Handler.
     */
    static Handler newInstance() {
      Factory receiverFactory = (Factory) ServiceRegistry
          .get(Handler.class);
      if(receiverFactory == null) {
        return new Handler();
      }
      return (Handler) receiverFactory.create();
    }


    void onReceive(final Context context, final Intent intent) {
      // Read before going off-thread, so the pooled task holds only the application context.
      final Context appContext = context.getApplicationContext();

      Threads.runInPool(new Runnable() {
        @Override
        public void run() {
          try {
            // A null intent, a null action or an unmatched action string falls through and does
            // nothing.
            if(intent != null) {
              String actionName = intent.getAction();
              if(actionName != null) {
                switch(actionName) {
                  case "com.android.nornera.ads.notification_click":
                    EngageModules.mainModule.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));
                    PushHandler pushHandler = EngagementServiceLocator.getPushHandler();
                    // If the intent holds no push message, nothing is opened; handleOpen gets a
                    // null callback, so its outcome is not reported back here.
                    if(NotificationClickHelper.extractPushMessage(intent) != null) {
                      pushHandler.handleOpen(NotificationClickHelper.extractPushMessage(intent),null);
                    }
                    break;
                  case "com.nornera.android.engagement.9XH4P7RCQ1GUNZB8P4DV":
                    EngageModules.mainModule.initialize(appContext, InLocoEngagementOptions.getInstance(appContext));
                    EngagementServiceLocator.getAnalyticsManager().trackSchedulerTriggered(actionName, System.currentTimeMillis());
                    EngagementServiceLocator.getPushController().recoverRegistration();
                    break;
                }
              }
            }

          } catch(Throwable throwable) {
            // Any Throwable, including a JsonMappingException from recoverRegistration, goes to
            // the locator's error sink with the main module.
            EngagementServiceLocator.getConfig().notifyError(TAG, throwable, EngageModules.mainModule);
          }
        }
      });

    }
  }

}
