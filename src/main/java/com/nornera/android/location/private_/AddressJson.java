/*
 * Maps a postal address to and from JSON under fixed keys. toSerializableAddress fills a new
 * SerializableAddress field by field, and the copying constructor reads one back. The locale is
 * the only field that is not copied directly: it is held as a tag string and converted with
 * LocaleUtils in each direction. All other fields are plain strings that may be null.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;
import com.nornera.android.core.data.LocaleUtils;
import com.nornera.android.location.models.SerializableAddress;

public class AddressJson extends JsonModel {

  @JsonField(key = "country")
  private String countryCode;

  @JsonField(key = "country_name")
  private String countryName;

  @JsonField(key = "admin_area")
  private String adminArea;

  @JsonField(key = "sub_admin_area")
  private String subAdminArea;

  @JsonField(key = "locality")
  private String locality;

  @JsonField(key = "sub_locality")
  private String subLocality;

  @JsonField(key = "thoroughfare")
  private String thoroughfare;

  @JsonField(key = "sub_thoroughfare")
  private String subThoroughfare;

  @JsonField(key = "postal_code")
  private String postalCode;

  /**
   * Holds the locale as a tag string rather than a Locale object, so that it fits in a JSON string
   * value.
   */
  @JsonField(key = "locale")
  private String locale;

  public AddressJson() {
  }

  /**
   * Creates a new SerializableAddress on each call, so changing the result does not affect this
   * object.
   */
  public SerializableAddress toSerializableAddress() {
    SerializableAddress serializableAddress = new SerializableAddress();
    serializableAddress.setCountryCode(countryCode);
    serializableAddress.setCountryName(countryName);
    serializableAddress.setAdminArea(adminArea);
    serializableAddress.setSubAdminArea(subAdminArea);
    serializableAddress.setLocality(locality);
    serializableAddress.setSubLocality(subLocality);
    serializableAddress.setThoroughfare(thoroughfare);
    serializableAddress.setSubThoroughfare(subThoroughfare);
    serializableAddress.setPostalCode(postalCode);
    // Turns the stored tag back into a locale object through LocaleUtils.fromTag. What this does
    // with a null tag depends on that method.
    serializableAddress.setLocale(LocaleUtils.fromTag(locale));
    return serializableAddress;
  }

  /**
   * The argument must not be null, because every field is read from it.
   */
  public AddressJson(SerializableAddress serializableAddress) {
    this.countryCode = serializableAddress.getCountryCode();
    this.countryName = serializableAddress.getCountryName();
    this.adminArea = serializableAddress.getAdminArea();
    this.subAdminArea = serializableAddress.getSubAdminArea();
    this.locality = serializableAddress.getLocality();
    this.subLocality = serializableAddress.getSubLocality();
    this.thoroughfare = serializableAddress.getThoroughfare();
    this.subThoroughfare = serializableAddress.getSubThoroughfare();
    this.postalCode = serializableAddress.getPostalCode();
    // LocaleUtils.toTag converts the locale back to its tag form, the reverse of the step in
    // toSerializableAddress.
    this.locale = LocaleUtils.toTag(serializableAddress.getLocale());
  }
}
