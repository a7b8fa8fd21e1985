/*
 * Maps a Wi-Fi connection's MAC address and link speed to and from JSON.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.data.JsonModel;

public class ConnectedInfoJson extends JsonModel {

  @JsonField(key = "mac_address")
  private String macAddress;

  @JsonField(key = "link_speed")
  private int linkSpeed;

  public WifiConnectionInfo toConnectedInfo() {
    // The first WifiConnectionInfo argument is always null here. Only the MAC address and link
    // speed come back from JSON.
    return new WifiConnectionInfo(null, macAddress, linkSpeed);
  }

  public ConnectedInfoJson() {

  }

  public ConnectedInfoJson(WifiConnectionInfo connectionInfo) {
    this.macAddress = connectionInfo.getMacAddress();
    this.linkSpeed = connectionInfo.getLinkSpeed();
  }

}
