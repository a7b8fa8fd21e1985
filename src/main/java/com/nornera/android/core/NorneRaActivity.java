/*
 * Expects a serializable FragmentFactory in the intent extras under FACTORY_KEY and adds the
 * fragment it creates over the whole content area.
 */
package com.nornera.android.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.nornera.android.core.util.FragmentFactory;

/**
 * Hosts the fragment that the FragmentFactory extra of its intent creates, with the intent's
 * extras as the fragment's arguments.
 */
public class NorneRaActivity extends Activity
{
    static final String FACTORY_KEY = "Y2Y500DEYHIFAYWWFDWC";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment added the first time, so
        // adding it again would stack a second copy.
        if (savedInstanceState != null)
        {
            return;
        }
        Bundle extras = getIntent().getExtras();
        FragmentFactory<?> factory = extras != null ? (FragmentFactory<?>) extras.getSerializable(FACTORY_KEY) : null;
        if (factory == null)
        {
            finish();
            return;
        }
        Fragment fragment = factory.create(this, extras);
        // A factory that sets its own arguments keeps them; otherwise the extras are used.
        if (fragment.getArguments() == null)
        {
            fragment.setArguments(extras);
        }
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
