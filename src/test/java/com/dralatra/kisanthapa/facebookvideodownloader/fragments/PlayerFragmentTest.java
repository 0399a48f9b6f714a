/*
 * Drives PlayerFragment inside a Robolectric-built MainActivity and checks several behaviours: the
 * storage-permission flow, the list built from the app's video folder, the tap-to-play intent, ad
 * requests made online and skipped offline, and ads triggered on resume by PlayerClickCounter.
 * Files and permissions are seeded before launch(), because the fragment reads them while the
 * activity starts. After launch, helpers lay out the list, answer the permission request and count
 * lines logged under the tag OOOOO. AsyncTasks run inline, and the static counter is reset before
 * each test so no count carries over.
 */
package com.dralatra.kisanthapa.facebookvideodownloader.fragments;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dralatra.kisanthapa.facebookvideodownloader.Controllers.PlayerClickCounter;
import com.dralatra.kisanthapa.facebookvideodownloader.MainActivity;
import com.dralatra.kisanthapa.facebookvideodownloader.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {
    /**
     * Log line counted by logged() to tell how many times the fragment logged a rewarded-ad load.
     */
    private static final String REWARDED_LOADING = "Rewarded Video ad is loading";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs each AsyncTask on the calling thread, so loading the videos finishes within
        // launch() and its dialog is already dismissed when tests look at it.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // The field is static, so a count left by an earlier test could otherwise trigger ads in
        // this one.
        PlayerClickCounter.counter = 0;
    }

    private void grantStorage() {
        // Must run before launch(): with both granted, the fragment loads the list at once instead
        // of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private File addVideos(String... names) throws Exception {
        // Must name the same folder that GetDataForAdapter builds from the app_name string.
        File folder = new File(Environment.getExternalStorageDirectory(), "Video Downloader");
        // mkdirs returns false when the folder already exists, so this helper can run only once
        // per test.
        assertTrue(folder.mkdirs());
        for (String name : names) {
            // Empty files suffice, since the list is chosen by name alone.
            assertTrue(new File(folder, name).createNewFile());
        }
        return folder;
    }

    private void launch() {
        // setup() runs the activity up to resumed and visible; idling the main looper then runs
        // posted work, such as the list update after the inline task.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(getMainLooper()).idle();
    }

    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.recycler_view_for_video);
        // Measure and layout must happen before the RecyclerView creates child rows; 480 by 800
        // leaves room for every row these tests add.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        return list;
    }

    private HashSet<String> rowNames() {
        HashSet<String> names = new HashSet<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Casts each row straight to TextView, so this relies on the row view itself being the
            // name text.
            names.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return names;
    }

    private void answerStoragePermission(int result) {
        // Echoes the fragment's last request back unchanged, so its request code and permission
        // list reach the right handler.
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Both permissions get the same answer, as the request asks for exactly two.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{result, result});
        // Idles so that work started by the answer, such as loading and posting the list, has run
        // before anything is asserted.
        shadowOf(getMainLooper()).idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private long logged(String message) {
        // Counts exact matches only, so a test can compare how often one log line was written.
        return ShadowLog.getLogsForTag("OOOOO").stream().filter(item -> item.msg.equals(message)).count();
    }

    private PublisherInterstitialAd interstitial() {
        // Reads the fragment's private interstitial field by name, so renaming that field breaks
        // these tests.
        return ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(android.R.id.content),
                "mPublisherInterstitialAd");
    }

    /** Stands in for the ads SDK's ad manager so that the interstitial counts as loaded. */
    private int[] interstitialReady() throws Exception {
        Class<?> manager = Class.forName("com.google.android.gms.internal.ads.zzvx");
        int[] shown = {0};
        // The proxy answers isReady with true, counts each showInterstitial call in shown[0], and
        // returns null for every other method.
        Object ready = Proxy.newProxyInstance(manager.getClassLoader(), new Class<?>[]{manager},
                (proxy, method, args) -> {
                    if (method.getName().equals("showInterstitial")) {
                        shown[0]++;
                    }
                    return method.getName().equals("isReady") ? true : null;
                });
        // Swaps the proxy into the interstitial's inner object, so its ready check and show calls
        // reach the proxy.
        ReflectionHelpers.setField(ReflectionHelpers.getField(interstitial(), "zzabs"), "zzbrh", ready);
        // The one-element array lets the lambda update the count and the test read it afterwards.
        return shown;
    }

    @Test
    public void listsTheVideosOfTheFolder() throws Exception {
        grantStorage();
        // notes.txt checks that files not ending in .mp4 are left out.
        addVideos("one.mp4", "two.mp4", "notes.txt");
        launch();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading Videos...", shadowOf(dialog).getMessage());
        // The loading dialog was made with its message but is already dismissed, since the inline
        // task has finished.
        assertFalse(dialog.isShowing());
        assertEquals(new HashSet<>(Arrays.asList("one.mp4", "two.mp4")), rowNames());
        // Hidden as INVISIBLE, not GONE, when videos exist.
        assertEquals(View.INVISIBLE, visibility(R.id.noVideoText));
    }

    @Test
    public void noVideosShowsTheText() {
        grantStorage();
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.noVideoText));
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void deniedPermissionToastsAndLoadsNothing() throws Exception {
        addVideos("one.mp4");
        launch();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the low 16 bits are compared, because the code seen at the activity carries the
        // fragment's index in the upper bits.
        assertEquals(101, request.requestCode & 0xffff);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        answerStoragePermission(PackageManager.PERMISSION_DENIED);
        assertEquals("Oops! you did not grant permission.", ShadowToast.getTextOfLatestToast());
        // No dialog at all shows that loading never started after a denial.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void grantedPermissionLoadsTheList() throws Exception {
        addVideos("one.mp4");
        launch();
        answerStoragePermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(new HashSet<>(Arrays.asList("one.mp4")), rowNames());
    }

    @Test
    public void tapPlaysTheVideoAndCountsIt() throws Exception {
        grantStorage();
        File folder = addVideos("one.mp4");
        launch();
        // Rows exist only after the layout done inside list().
        list().getChildAt(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(folder, "one.mp4")), intent.getData());
        assertEquals("video/*", intent.getType());
        // One tap takes the counter from the 0 set in setUp to 1.
        assertEquals(1, PlayerClickCounter.counter);
    }

    @Test
    public void onlineShowsTheBannerAndRequestsAds() {
        launch();
        AdView banner = activity.findViewById(R.id.adViewPlayer);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(banner.isLoading());
        assertEquals("ca-app-pub-3940256099942544/6300978111", banner.getAdUnitId());
        assertTrue(interstitial().isLoading());
        assertEquals(1L, logged(REWARDED_LOADING));
    }

    @Test
    public void offlineHidesTheBannerAndRequestsNothing() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the fragment treat the device as offline here.
        shadowOf(manager).setActiveNetworkInfo(null);
        launch();
        AdView banner = activity.findViewById(R.id.adViewPlayer);
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(banner.isLoading());
        assertFalse(interstitial().isLoading());
        assertEquals(0L, logged(REWARDED_LOADING));
    }

    @Test
    public void resumeAtFourOrSevenRequestsTheAdThatIsNotLoaded() {
        launch();
        // Set directly instead of tapping four times; a pause and resume is what makes the
        // fragment check the counter.
        PlayerClickCounter.counter = 4;
        controller.pause().resume();
        // At 4 the interstitial, not yet loaded, is asked to load, and the check leaves the
        // counter unchanged.
        assertEquals(1L, logged("Interstitial ad is loading"));
        assertEquals(4, PlayerClickCounter.counter);
        PlayerClickCounter.counter = 7;
        controller.pause().resume();
        // Two rewarded loads in all: one from launch and one from this resume at 7.
        assertEquals(2L, logged(REWARDED_LOADING));
        assertEquals(7, PlayerClickCounter.counter);
        controller.pause().stop().destroy();
    }

    @Test
    public void aShownInterstitialIsNotShownAgainOnTheNextResume() throws Exception {
        launch();
        // Installed after launch, because the fragment's ad field exists only then.
        int[] shown = interstitialReady();
        PlayerClickCounter.counter = 4;
        controller.pause().resume();
        controller.pause().resume();
        // The second resume at the same count does not show the interstitial again.
        assertEquals(1, shown[0]);
    }
}
