package com.nornera.android.location.models;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Locale;

/**
 * The parts of a geocoded address that a location snapshot keeps.
 */
public class SerializableAddress implements Serializable
{
    private String countryCode;
    private String countryName;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String subThoroughfare;
    private String postalCode;
    private Locale locale;

    public String getCountryCode()
    {
        return countryCode;
    }

    public void setCountryCode(String countryCode)
    {
        this.countryCode = countryCode;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public String getAdminArea()
    {
        return adminArea;
    }

    public void setAdminArea(String adminArea)
    {
        this.adminArea = adminArea;
    }

    public String getSubAdminArea()
    {
        return subAdminArea;
    }

    public void setSubAdminArea(String subAdminArea)
    {
        this.subAdminArea = subAdminArea;
    }

    public String getLocality()
    {
        return locality;
    }

    public void setLocality(String locality)
    {
        this.locality = locality;
    }

    public String getSubLocality()
    {
        return subLocality;
    }

    public void setSubLocality(String subLocality)
    {
        this.subLocality = subLocality;
    }

    public String getThoroughfare()
    {
        return thoroughfare;
    }

    public void setThoroughfare(String thoroughfare)
    {
        this.thoroughfare = thoroughfare;
    }

    public String getSubThoroughfare()
    {
        return subThoroughfare;
    }

    public void setSubThoroughfare(String subThoroughfare)
    {
        this.subThoroughfare = subThoroughfare;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public Locale getLocale()
    {
        return locale;
    }

    public void setLocale(Locale locale)
    {
        this.locale = locale;
    }

    private Object[] values()
    {
        return new Object[]{countryCode, countryName, adminArea, subAdminArea, locality, subLocality, thoroughfare, subThoroughfare, postalCode, locale};
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof SerializableAddress && Arrays.equals(values(), ((SerializableAddress) o).values());
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(values());
    }

    @Override
    public String toString()
    {
        return "SerializableAddress" + Arrays.toString(values());
    }
}
