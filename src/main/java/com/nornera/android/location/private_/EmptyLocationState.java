/*
 * A LocationEvent type with no fields or methods of its own.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

public class EmptyLocationState implements LocationEvent {

}
