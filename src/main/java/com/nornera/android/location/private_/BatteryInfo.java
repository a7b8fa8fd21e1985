/*
 * Turns a battery-changed Intent into a small value object of internal codes, and turns that
 * object back into a map or a readable string. fromIntent creates a Builder and runs one reader
 * per extra. Each reader sets its builder field only when the extra holds a usable value. The
 * private constructor copies only the non-null builder fields, so anything unread stays 0. Because
 * 0 lies outside every code range, toMap, toString and the label methods treat it as absent. The
 * readers and the map and label switches must agree on the code numbers, so a new code has to be
 * added in both places.
 */
package com.nornera.android.location.private_;

import android.content.Intent;
import android.os.BatteryManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BatteryInfo {

  // Internal codes: health 1-7, plugged 8-10, status 11-15 (see the label methods below)
  int batteryHealth;

  int batteryPlugged;

  int batteryStatus;

  /**
   * Fraction of the battery scale, for example 0.45; it stays 0 when the extras are missing or
   * give a quotient that is not positive.
   */
  float level;

  /**
   * The EXTRA_TEMPERATURE value as read; it stays 0 when the extra is missing or not positive.
   */
  int temperature;

  /**
   * Builder fields are boxed so that null can mean "never set". Setters overwrite earlier values,
   * and build works on an empty builder.
   */
  public static class Builder {

    Integer health;

    Integer  plugged;

    Integer status;

    Float level;

    Integer temperature;

    public BatteryInfo build() {
      return new BatteryInfo(this);
    }

    public Builder setPlugged(int plugged) {
      this.plugged = plugged;
      return this;
    }

    public Builder setStatus(int status) {
      this.status = status;
      return this;
    }

    public Builder setTemperature(int temperature) {
      this.temperature = temperature;
      return this;
    }

    public Builder setHealth(int health) {
      this.health = health;
      return this;
    }

    public Builder setLevel(float level) {
      this.level = level;
      return this;
    }
  }

  /**
   * Divides as floats, so a level of 45 on a scale of 100 gives 0.45 rather than integer 0. A
   * missing level read as -1 over a scale of 100 gives -0.01, which fails the positive test and
   * leaves the level unset.
   */
  private static void readLevel(Intent receivedIntent, Builder batteryInfoBuilder) {
    int level = receivedIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = receivedIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    float levelFloat = (float) level / scale;
    if( levelFloat > 0.0 ){
      batteryInfoBuilder.setLevel(levelFloat);
    }
  }


  /**
   * Zero is both the default for a missing extra and a rejected reading, so only positive values
   * reach the builder.
   */
  private static void readTemperature(Intent receivedIntent, Builder batteryInfoBuilder) {
    int temp = receivedIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    if ( temp > 0 ) {
      batteryInfoBuilder.setTemperature(temp);
    }
  }


  private static void readStatus(Intent receivedIntent, Builder batteryInfoBuilder) {
    int status = receivedIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
    // -1 is the default returned when the extra is absent, so an absent status leaves the field
    // unset instead of mapping it to unknown.
    if( status != -1 ) {
      int batteryStatus;
      switch ( status ) {
        case BatteryManager.BATTERY_STATUS_CHARGING:
          batteryStatus = 11;
          break;
        case BatteryManager.BATTERY_STATUS_DISCHARGING:
          batteryStatus = 12;
          break;
        case BatteryManager.BATTERY_STATUS_FULL:
          batteryStatus = 13;
          break;
        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
          batteryStatus = 14;
          break;
        // Any status value the switch does not name falls through to 15, together with the
        // platform's unknown status.
        case BatteryManager.BATTERY_STATUS_UNKNOWN:
        default:
          batteryStatus = 15;
      }
      batteryInfoBuilder.setStatus(batteryStatus);
    }
  }

  private static void readPlugged(Intent receivedIntent, Builder batteryInfoBuilder) {
    int pluggedState = receivedIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    // 0 is both the missing-extra default and the not-plugged value, so in either case the plugged
    // field stays 0 and toMap omits plugged_method.
    if( pluggedState != 0 ){
      int batteryPluggedFull;
      switch ( pluggedState ) {
        case BatteryManager.BATTERY_PLUGGED_USB:
          batteryPluggedFull = 9;
          break;
        case BatteryManager.BATTERY_PLUGGED_WIRELESS:
          batteryPluggedFull = 10;
          break;
        // Every non-zero value other than USB or wireless, including unrecognized ones, is
        // reported as AC (8).
        case BatteryManager.BATTERY_PLUGGED_AC:
        default:
          batteryPluggedFull = 8;
      }
      batteryInfoBuilder.setPlugged(batteryPluggedFull);
    }
  }

  private static void readHealth(Intent receivedIntent, Builder batteryInfoBuilder) {
    int health = receivedIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
    // An absent extra reads as 0 and leaves the health field unset.
    if ( health != 0 ) {
      int healthFull;
      switch ( health ) {
        case BatteryManager.BATTERY_HEALTH_COLD:
          healthFull = 1;
          break;
        case BatteryManager.BATTERY_HEALTH_DEAD:
          healthFull = 2;
          break;
        case BatteryManager.BATTERY_HEALTH_GOOD:
          healthFull = 3;
          break;
        case BatteryManager.BATTERY_HEALTH_OVERHEAT:
          healthFull = 4;
          break;
        case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
          healthFull = 5;
          break;
        case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
          healthFull = 7;
          break;
        // Unrecognized health values join the platform's unknown health at 6. Here 6 is unknown
        // and 7 is unspecified failure, so the codes do not follow the order of the cases.
        case BatteryManager.BATTERY_HEALTH_UNKNOWN:
        default:
          healthFull = 6;
      }
      batteryInfoBuilder.setHealth(healthFull);
    }
  }

  /**
   * Level and temperature are always put, even as 0. The health, plugged_method and status keys
   * appear only when their code is in range, so an instance built from an Intent with no extras
   * yields just level 0.0 and temperature 0. The values are boxed Float, Integer or String, all of
   * which are Serializable.
   */
  public Map<String, Serializable> toMap() {
    Map<String, Serializable> batteryInfo = new HashMap<>();
    batteryInfo.put("level", level);
    batteryInfo.put("temperature", temperature);
    switch ( this.batteryHealth ) {
      case 1:
        batteryInfo.put("health", "cold");
        break;
      case 2:
        batteryInfo.put("health", "dead");
        break;
      case 3:
        batteryInfo.put("health", "good");
        break;
      case 4:
        batteryInfo.put("health", "overheat");
        break;
      case 5:
        batteryInfo.put("health", "over_voltage");
        break;
      case 6:
        batteryInfo.put("health", "unknown");
        break;
      case 7:
        batteryInfo.put("health", "unspecified_failure");
        break;
    }
    switch ( this.batteryPlugged ) {
      case 8:
        batteryInfo.put("plugged_method", "ac");
        break;
      case 9:
        batteryInfo.put("plugged_method", "usb");
        break;
      case 10:
        batteryInfo.put("plugged_method", "wireless");
        break;
    }
    switch ( this.batteryStatus ) {
      case 11:
        batteryInfo.put("status", "charging");
        break;
      case 12:
        batteryInfo.put("status", "discharging");
        break;
      case 13:
        batteryInfo.put("status", "full");
        break;
      case 14:
        batteryInfo.put("status", "not_charging");
        break;
      case 15:
        batteryInfo.put("status", "unknown");
        break;
    }
    return batteryInfo;
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    BatteryInfo that = (BatteryInfo) o;

    if ( batteryHealth != that.batteryHealth ) {
      return false;
    }
    if ( batteryPlugged != that.batteryPlugged ) {
      return false;
    }
    if ( batteryStatus != that.batteryStatus ) {
      return false;
    }
    // Float.compare treats NaN as equal to itself and tells 0.0f apart from -0.0f, unlike ==.
    if ( Float.compare(that.level, level) != 0 ) {
      return false;
    }
    return temperature == that.temperature;

  }

  @Override
  public int hashCode() {
    int result = batteryHealth;
    result = 31 * result + batteryPlugged;
    result = 31 * result + batteryStatus;
    // Both +0.0f and -0.0f compare equal to +0.0f here and hash to 0; any other level contributes
    // its raw bits.
    result = 31 * result + ( level != +0.0f ? Float.floatToIntBits(level) : 0 );
    result = 31 * result + temperature;
    return result;
  }

  @Override
  public String toString() {
    // Unset codes print as an empty label, for example "batteryPlugged=" for a device running on
    // battery.
    return "BatteryInfo{" +
        "batteryHealth=" + healthLabel() +
        ", batteryPlugged=" + this.pluggedLabel() +
        ", batteryStatus=" + this.statusLabel() +
        ", level=" + level +
        ", temperature=" + temperature +
        '}';
  }

  /**
   * Each unboxing is guarded, so a null builder field leaves the primitive at 0 instead of
   * throwing NullPointerException.
   */
  private BatteryInfo(Builder builder) {
    if ( builder.health != null ) {
      this.batteryHealth = builder.health;
    }
    if ( builder.plugged != null ) {
      this.batteryPlugged = builder.plugged;
    }
    if ( builder.status != null ) {
      this.batteryStatus = builder.status;
    }
    if ( builder.level != null ) {
      this.level = builder.level;
    }
    if ( builder.temperature != null ) {
      this.temperature = builder.temperature;
    }
  }

  /**
   * The three label methods mirror the toMap switches but return the platform constant names; any
   * code outside their range yields an empty string.
   */
  private String pluggedLabel() {
    if ( this.batteryPlugged == 8 ) {
      return "BATTERY_PLUGGED_AC";
    } else if ( this.batteryPlugged == 9 ) {
      return "BATTERY_PLUGGED_USB";
    } else if ( this.batteryPlugged == 10 ) {
      return "BATTERY_PLUGGED_WIRELESS";
    } else {
      return "";
    }
  }

  private String statusLabel() {
    if ( this.batteryStatus == 11 ) {
      return "BATTERY_STATUS_CHARGING";
    } else if ( this.batteryStatus == 12 ) {
      return "BATTERY_STATUS_DISCHARGING";
    } else if ( this.batteryStatus == 13 ) {
      return "BATTERY_STATUS_FULL";
    } else if ( this.batteryStatus == 14 ) {
      return "BATTERY_STATUS_NOT_CHARGING";
    } else if ( this.batteryStatus == 15 ) {
      return "BATTERY_STATUS_UNKNOWN";
    } else {
      return "";
    }
  }

  private String healthLabel() {
    if ( batteryHealth == 1 ) {
      return "BATTERY_HEALTH_COLD";
    } else if ( batteryHealth == 2 ) {
      return "BATTERY_HEALTH_DEAD";
    } else if ( batteryHealth == 3 ) {
      return "BATTERY_HEALTH_GOOD";
    } else if ( batteryHealth == 4 ) {
      return "BATTERY_HEALTH_OVERHEAT";
    } else if ( batteryHealth == 5 ) {
      return "BATTERY_HEALTH_OVER_VOLTAGE";
    } else if ( batteryHealth == 6 ) {
      return "BATTERY_HEALTH_UNKNOWN";
    } else if ( batteryHealth == 7 ) {
      return "BATTERY_HEALTH_UNSPECIFIED_FAILURE";
    } else {
      return "";
    }
  }

  /**
   * The Intent must be non-null, since every reader calls getIntExtra on it. The order of the
   * readers does not matter because each one writes a different builder field.
   */
  static BatteryInfo fromIntent(Intent receivedIntent) {
    Builder batteryInfoBuilder = new Builder();
    readHealth(receivedIntent, batteryInfoBuilder);
    readPlugged(receivedIntent, batteryInfoBuilder);
    readStatus(receivedIntent, batteryInfoBuilder);
    readLevel(receivedIntent, batteryInfoBuilder);
    readTemperature(receivedIntent, batteryInfoBuilder);
    return batteryInfoBuilder.build();
  }
}
