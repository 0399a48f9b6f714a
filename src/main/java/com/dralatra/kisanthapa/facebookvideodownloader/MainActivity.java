package com.dralatra.kisanthapa.facebookvideodownloader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dralatra.kisanthapa.facebookvideodownloader.fragments.PlayerFragment;

public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The player screen is the whole app; it is added once and comes back by itself after a
        // recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PlayerFragment())
                    .commit();
        }
    }
}
