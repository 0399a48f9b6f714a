/*
 * Checks with Robolectric that a started MainActivity hosts a PlayerFragment in the content
 * container, with the fragment's list, empty-state text and banner views in the view tree.
 */
package com.dralatra.kisanthapa.facebookvideodownloader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.dralatra.kisanthapa.facebookvideodownloader.fragments.PlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThePlayerScreen() {
        // setup() drives create, start and resume, so the fragment transaction has run and its
        // views are attached.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof PlayerFragment);
        assertNotNull(activity.findViewById(R.id.recycler_view_for_video));
        assertNotNull(activity.findViewById(R.id.noVideoText));
        assertNotNull(activity.findViewById(R.id.adViewPlayer));
    }
}
