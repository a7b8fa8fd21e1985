/*
 * Turns platform battery broadcasts and bus events into BatteryEvent objects and publishes each
 * one to the event bus and then to the location cache. Every broadcast path reads the sticky
 * battery-changed Intent through readBatteryInfo. It wraps the result in a BatteryEvent, adding a
 * power or low-battery code when a broadcast triggered it, and hands it to publishState.
 * publishState drops null events and events equal to lastState. Broadcasts arrive on the handler
 * of eventBus.threadFor(this), and their work is then queued through eventBus.execute.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.location.BatteryStateEvent;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationContext;
import com.nornera.android.location.UserPreferences;

/**
 * Publishes battery changes to the dispatcher and the state store. Its receivers are registered in
 * start or resume and removed in suspend or stop.
 */
public class BatteryMonitor extends LocationComponent {

  private static final String TAG = LogTags.buildTagForClass(BatteryMonitor.class);

  private GeofenceHandler stateStore;

  private UserPreferences<BatteryStateEvent> listener;

  PowerReceiver powerReceiver;

  LowBatteryReceiver lowBatteryReceiver;

  /**
   * The last event actually published. It survives suspend and resume, so a resume with unchanged
   * battery data publishes nothing new.
   */
  BatteryEvent lastState;

  boolean powerReceiverRegistered;

  boolean lowBatteryReceiverRegistered;

  @Override
  public void start() {
    super.start();
    // The bus listener stays registered through suspend and resume; only stop removes it.
    eventBus.register(BatteryStateEvent.class, listener);
    registerReceivers();
  }

  private void registerReceivers() {
    IntentFilter lowBatteryIntentFilter = new IntentFilter();
    lowBatteryIntentFilter.addAction(Intent.ACTION_BATTERY_LOW);
    lowBatteryIntentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
    // Passing a handler makes the platform call onReceive on that handler's thread rather than on
    // the main thread.
    AppContext.get()
        .registerReceiver(lowBatteryReceiver, lowBatteryIntentFilter, "", eventBus.threadFor(this).getHandler());
    // The flags let unregisterReceivers run twice, as suspend then stop. Unregistering an
    // unregistered receiver throws IllegalArgumentException.
    lowBatteryReceiverRegistered = true;
    IntentFilter powerIntentFilter = new IntentFilter();
    powerIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
    powerIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
    AppContext.get().registerReceiver(powerReceiver, powerIntentFilter, "", eventBus.threadFor(this).getHandler());
    powerReceiverRegistered = true;
  }

  @Override
  public void suspend() {
    // Only the receivers are removed; BatteryStateEvents from the bus are still republished while
    // suspended.
    unregisterReceivers();
  }

  public BatteryMonitor(Context context, LocationContext locationContext) {
    super(locationContext);
    AppContext.init(context);
    lowBatteryReceiver = new LowBatteryReceiver();
    powerReceiver = new PowerReceiver();
    stateStore = LocationSdkAccessor.getLocationCache();
    listener = new UserPreferences<BatteryStateEvent>(this) {

      @Override
      public void onEvent(BatteryStateEvent event) {
        // Bus events go through the same duplicate check as events driven by broadcasts.
        publishState(event.getBatteryEvent());
      }
    };
  }

  private void publishCurrentState() {
    BatteryEvent state = new BatteryEvent(readBatteryInfo());
    publishState(state);
  }


  private void publishState(BatteryEvent state) {
    // lastState is updated before posting, so an equal event published while post or the store
    // call is still running gets dropped.
    if ( state != null && !state.equals(lastState) ) {
      lastState = state;
      eventBus.post(state);
      stateStore.handleBatteryEvent(state);
    }
  }

  @Override
  public void stop() {
    // The current state is published before the receivers and listener go away, so subscribers get
    // one last snapshot if it changed.
    publishCurrentState();
    unregisterReceivers();
    eventBus.unregister(BatteryStateEvent.class, listener);
    release();
  }

  private void unregisterReceivers() {
    if ( powerReceiverRegistered ) {
      AppContext.get().unregisterReceiver(powerReceiver);
      powerReceiverRegistered = false;
    }
    if ( lowBatteryReceiverRegistered ) {
      AppContext.get().unregisterReceiver(lowBatteryReceiver);
      lowBatteryReceiverRegistered = false;
    }
  }

  @Override
  public void resume() {
    // Both flags are set and cleared together in the shown methods, so checking one is enough.
    // publishCurrentState still runs when the receivers are already registered, and the duplicate
    // check suppresses it if nothing changed.
    if ( !powerReceiverRegistered ) {
      registerReceivers();
    }
    publishCurrentState();
  }

  class PowerReceiver extends BroadcastReceiver {

    public PowerReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
      eventBus.execute(BatteryMonitor.this, new Runnable() {

        @Override
        public void run() {
          if ( intent != null ) {
            boolean isPluged = Intent.ACTION_POWER_CONNECTED.equals(intent.getAction());
            // 3: power connected, 4: power disconnected
            int pluggedIntenValue = isPluged ? 3 : 4;
            publishPowerEvent(pluggedIntenValue);
          }
        }
      });
    }
  }

  private void publishPowerEvent(int pluggedIntenValue) {
    BatteryEvent event = new BatteryEvent(readBatteryInfo()).withPowerState(pluggedIntenValue);
    publishState(event);
  }

  class LowBatteryReceiver extends BroadcastReceiver {

    public LowBatteryReceiver() {
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
      eventBus.execute(BatteryMonitor.this, new Runnable() {

        @Override
        public void run() {
          if ( intent != null ) {
            boolean isLow = Intent.ACTION_BATTERY_LOW.equals(intent.getAction());
            // 1: battery low, 2: battery okay
            int batteryLowIntentValue = isLow ? 1 : 2;
            publishLowBatteryEvent(batteryLowIntentValue);
          }
        }
      });
    }
  }

  private void publishLowBatteryEvent(int batteryLowIntentValue) {
    BatteryEvent event = new BatteryEvent(readBatteryInfo()).withBatteryState(batteryLowIntentValue);
    publishState(event);
  }

  protected BatteryInfo readBatteryInfo() {
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
    // With a null receiver, registerReceiver registers nothing and returns the current sticky
    // ACTION_BATTERY_CHANGED Intent. If none has been broadcast it returns null, and then this
    // method returns null as well.
    Intent batteryStatus = AppContext.get().registerReceiver(null, intentFilter);
    return batteryStatus != null ? BatteryInfo.fromIntent(batteryStatus) : null;
  }

  /**
   * Uses the same codes as the receivers. It runs on the caller's thread instead of through
   * eventBus.execute, and other actions are ignored.
   */
  void handleAction(String action) {
    if ( action == null ) {
      return;
    }
    switch ( action ) {
      case Intent.ACTION_BATTERY_LOW:
      case Intent.ACTION_BATTERY_OKAY:
        // An okay action gives 2 and a low action gives 1; for example, ACTION_BATTERY_LOW
        // publishes with 1.
        publishLowBatteryEvent(action.equals(Intent.ACTION_BATTERY_OKAY) ? 2 : 1);
        break;
      case Intent.ACTION_POWER_CONNECTED:
      case Intent.ACTION_POWER_DISCONNECTED:
        // Connected gives 3 and disconnected gives 4, matching PowerReceiver.
        publishPowerEvent(action.equals(Intent.ACTION_POWER_CONNECTED) ? 3 : 4);
        break;
    }
  }
}
