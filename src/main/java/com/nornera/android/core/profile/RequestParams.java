/*
 * Carries the request fields that describe device, app, network and advertising state.
 * RequestParamsBuilder, in the same package, fills the fields directly because they are protected,
 * and callers only read them through getters. Every field is a reference type, so a value the
 * builder could not supply stays null.
 */
package com.nornera.android.core.profile;

import java.util.List;

public class RequestParams
{
	protected String timeZone;

	protected Long timestamp;

	/**
	 * Filled from TimeUtils.currentHour() by the builder.
	 */
	protected Integer sessionId;

	protected String packageName;

	protected String sdkVersion;

	protected Integer sdkVersionCode;

	protected String platform;

	protected Integer osVersion;

	protected String manufacturer;

	protected String model;

	protected String deviceType;

	/**
	 * Comes from the builder's DensityProvider.
	 */
	protected Float screenDensity;

	protected String carrier;

	protected String networkName;

	protected Boolean wifiConnected;

	protected String locale;

	protected String advertisingId;

	/**
	 * Stored as the opposite of the limit-ad-tracking flag reported by PlayServices.
	 */
	protected Boolean adTrackingEnabled;

	protected List<String> simCountries;

	protected List<String> networkCountries;

	protected List<String> networkOperators;

	protected List<String> simOperators;

	/**
	 * Holds the NetworkInfo type number as text, and only when a network is connected or
	 * connecting.
	 */
	protected String networkType;

	/**
	 * Set only when the active network is mobile, otherwise null.
	 */
	protected String networkSubtype;

	public String getTimeZone()
	{
		return timeZone;
	}

	public Long getTimestamp()
	{
		return timestamp;
	}

	public Integer getSessionId()
	{
		return sessionId;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public String getSdkVersion()
	{
		return sdkVersion;
	}

	public Integer getSdkVersionCode()
	{
		return sdkVersionCode;
	}

	public String getPlatform()
	{
		return platform;
	}

	public Integer getOsVersion()
	{
		return osVersion;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public String getModel()
	{
		return model;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public Float getScreenDensity()
	{
		return screenDensity;
	}

	public String getCarrier()
	{
		return carrier;
	}

	public String getNetworkName()
	{
		return networkName;
	}

	public Boolean getWifiConnected()
	{
		return wifiConnected;
	}

	public String getLocale()
	{
		return locale;
	}

	public String getAdvertisingId()
	{
		return advertisingId;
	}

	/**
	 * Returns a Boolean that may be null, so unboxing it into a boolean can throw.
	 */
	public Boolean isAdTrackingEnabled()
	{
		return adTrackingEnabled;
	}

	public List<String> getSimCountries()
	{
		return simCountries;
	}

	public List<String> getNetworkCountries()
	{
		return networkCountries;
	}

	public List<String> getNetworkOperators()
	{
		return networkOperators;
	}

	public List<String> getSimOperators()
	{
		return simOperators;
	}

	public String getNetworkType()
	{
		return networkType;
	}

	public String getNetworkSubtype()
	{
		return networkSubtype;
	}
}
