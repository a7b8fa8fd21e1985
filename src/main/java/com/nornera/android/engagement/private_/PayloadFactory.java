/*
 * Builds a new EngagementDeviceInfo on each createPayload call through RequestParamsBuilder. It
 * uses the stored time and density providers and the application context that the constructor
 * registers with AppContext.
 */
package com.nornera.android.engagement.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.profile.RequestParamsBuilder;
import com.nornera.android.core.util.DensityProvider;

public class PayloadFactory {

  private final TimeProvider timeProvider;
  private final DensityProvider deviceInfoProvider;

  public PayloadFactory(Context context,
                        TimeProvider timeProvider,
                        DensityProvider deviceInfoProvider) {
    AppContext.init(context); //set the context

    this.timeProvider = timeProvider;
    this.deviceInfoProvider = deviceInfoProvider;
  }

  public EngagementDeviceInfo createPayload() {
    return new RequestParamsBuilder<EngagementDeviceInfo>(EngagementDeviceInfo.class,
        timeProvider, deviceInfoProvider)
        .createLoggedParams(AppContext.get());
  }

}
