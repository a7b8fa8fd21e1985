/*
 * close lets an SDK fragment end its own screen by finishing the hosting activity.
 */
package com.nornera.android.core;

import android.app.Activity;
import android.app.Fragment;

/**
 * Base of the SDK's fragments, which are shown alone in {@link NorneRaActivity}.
 */
public abstract class BaseFragment extends Fragment
{
    /**
     * Removes this fragment and finishes the activity that hosts it.
     */
    protected void close()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            if (isAdded())
            {
                // commitAllowingStateLoss keeps the removal from throwing when close runs after
                // the activity has saved its state.
                activity.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            activity.finish();
        }
    }
}
