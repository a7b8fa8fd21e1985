/*
 * Builds a Fragment from an Activity and a Bundle; Serializable, so the factory itself can be
 * serialized.
 */
package com.nornera.android.core.util;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import java.io.Serializable;

public interface FragmentFactory< T extends Fragment > extends Serializable
{
	T create( Activity activity, Bundle parameters );
}
