/*
 * Builds a RequestParams subtype: it creates an instance through reflection, then fills every
 * field from the time zone, the injected time and density providers, DeviceInfo, PlayServices,
 * telephony and connectivity. Each fill method writes its own fields, so their order in fillParams
 * does not change the result. Reflection failures give null instead of an exception.
 */
package com.nornera.android.core.profile;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornera.android.core.data.ConnectivityChecker;
import com.nornera.android.core.data.TimeProvider;
import com.nornera.android.core.log.LogTags;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.DensityProvider;
import com.nornera.android.core.util.PlayServices;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.ValidationUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.TimeZone;

public class RequestParamsBuilder<T extends RequestParams>
{
	private static final String TAG = LogTags.buildTagForClass(RequestParamsBuilder.class);

	private Class<T> paramsClass;

	private TimeProvider sessionInfo;

	private DensityProvider deviceInfoProvider;

	/**
	 * paramsClass must have a public no-argument constructor, since getConstructor() finds only
	 * public ones.
	 */
	public RequestParamsBuilder(Class<T> paramsClass, TimeProvider sessionInfo,
	                            DensityProvider deviceInfoProvider)
	{
		this.paramsClass = paramsClass;
		this.sessionInfo = sessionInfo;
		this.deviceInfoProvider = deviceInfoProvider;
	}

	private void fillTimestamp(T params)
	{
		// The timestamp comes from the injected TimeProvider, not from the system clock.
		params.timestamp = sessionInfo.getTime();
	}

	private void fillSessionId(T params)
	{
		params.sessionId = TimeUtils.currentHour();
	}

	private void fillSdkVersion(T params)
	{
		params.sdkVersion = "3.4.2";
		// Must stay in step with the version string: 3*10000 + 4*100 + 2 = 30402.
		params.sdkVersionCode = 30402;
	}

	private void fillPlatform(T params)
	{
		params.platform = "android";
		params.osVersion = DeviceInfo.OS_VERSION;
	}

	private void fillDeviceInfo(T params)
	{
		params.manufacturer = DeviceInfo.MANUFACTURER;
		params.model = DeviceInfo.MODEL;
		params.deviceType = DeviceInfo.DEVICE_TYPE;
		params.screenDensity = deviceInfoProvider.getDensity();
	}

	/**
	 * Returns null when the class cannot be instantiated, so callers must check the result.
	 * Exceptions thrown by the fill methods are not caught and propagate.
	 */
	public T createParams(Context context)
	{
		try
		{
			T params = paramsClass.getConstructor().newInstance();

			fillParams(params, context);

			return params;
		}
		catch (NoSuchMethodException | InvocationTargetException | InstantiationException | IllegalAccessException e)
		{
			return null;
		}
	}

	private void fillPackageName(T params, Context context)
	{
		params.packageName = context.getPackageName();
	}

	private void fillDeviceDetails(T params, Context context)
	{
		params.networkName = DeviceInfo.getNetworkName(context);
		params.carrier = DeviceInfo.getCarrier(context);
		params.wifiConnected = DeviceInfo.isWifiConnected(context);
		params.locale = DeviceInfo.getLocale(context);
		params.advertisingId = PlayServices.getAdvertisingId(context);
		// Inverts the limit flag, so true means tracking is allowed.
		params.adTrackingEnabled = !PlayServices.isLimitAdTrackingEnabled(context);
	}

	private void fillCarrierInfo(T params, Context context)
	{
		// getSystemService can return null on devices without telephony. The manager is passed on
		// to DeviceInfo as it is.
		TelephonyManager telephonyManager =
			(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		params.simCountries = DeviceInfo.getSimCountries(telephonyManager);
		params.networkCountries = DeviceInfo.getNetworkCountries(telephonyManager);
		params.networkOperators = DeviceInfo.getNetworkOperators(telephonyManager);
		params.simOperators = DeviceInfo.getSimOperators(telephonyManager);
	}

	private void fillConnectionInfo(T params, Context context)
	{
		NetworkInfo networkInfo = ConnectivityChecker.getNetworkInfo(context);
		// With no network info or no connection, networkType and networkSubtype both stay null.
		if (networkInfo != null && networkInfo.isConnectedOrConnecting())
		{
			params.networkType = String.valueOf(networkInfo.getType());

			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				params.networkSubtype = String.valueOf(networkInfo.getSubtype());
			}
		}
	}

	/**
	 * Logs a line, then behaves exactly like createParams.
	 */
	public T createLoggedParams(Context context)
	{
		Logger.logInfo("Get UserRequestParams");
		return createParams(context);
	}

	private void fillParams(T params, Context context)
	{
		fillTimeZone(params);
		fillTimestamp(params);
		fillSessionId(params);
		fillPackageName(params, context);
		fillSdkVersion(params);
		fillPlatform(params);
		fillDeviceInfo(params);
		fillDeviceDetails(params, context);
		fillCarrierInfo(params, context);
		fillConnectionInfo(params, context);
	}

	private void fillTimeZone(T params)
	{
		// Stores the zone ID, such as "Europe/Paris", not an offset.
		params.timeZone = TimeZone.getDefault().getID();
	}
}
