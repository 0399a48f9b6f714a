package com.dralatra.kisanthapa.facebookvideodownloader.Controllers;

/** Counts the videos played; PlayerFragment.onResume shows an ad at 4 and at 7. */
public class PlayerClickCounter {
    public static int counter = 0;
}
