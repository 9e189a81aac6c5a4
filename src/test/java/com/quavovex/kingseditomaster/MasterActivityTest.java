/*
 * Robolectric tests of MasterActivity: copying the "const" database node into preferences, the
 * image slider's timing, the six mode buttons and the picker result, the store banner, and the
 * interstitial rules. Each test writes its own database.json into a temporary folder that the
 * "firebase.root" property points at. Ads come from the stub InterstitialAd, whose static fill
 * flag decides whether a load succeeds. The after-test hook resets that flag and the property so
 * tests don't leak into one another.
 */
package com.quavovex.kingseditomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {
    /**
     * A fresh folder for every test, deleted after it.
     */
    @Rule
    public TemporaryFolder server = new TemporaryFolder();
    /**
     * The preferences file the assertions expect the activity's settings to be written to.
     */
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("kinsMasters", 0);

    @Before
    public void serveFromTheTestsOwnFolder() {
        // Set before any activity is built, so every read in the test sees this test's files.
        System.setProperty("firebase.root", server.getRoot().getPath());
    }

    @After
    public void reset() {
        // fill is static, so a test that sets it would otherwise leave ads filled for the tests
        // after it.
        InterstitialAd.fill = false;
        System.clearProperty("firebase.root");
    }

    static void writeDatabase(File root, String json) throws Exception {
        Files.write(new File(root, "database.json").toPath(), json.getBytes("UTF-8"));
    }

    private MasterActivity home() {
        // setup runs create, start and resume.
        MasterActivity home = Robolectric.buildActivity(MasterActivity.class).setup().get();
        // Runs callbacks posted to the main looper during setup, such as the stub ads' load
        // results.
        ShadowLooper.idleMainLooper();
        return home;
    }

    @Test
    public void onStartCopiesConstIntoThePreferencesAndAMissingNodeCommitsNothing() throws Exception {
        // First launch: there is no "const" node, so no preference is written.
        writeDatabase(server.getRoot(), "{\"other\":{\"dataType\":\"x\"}}");
        home();
        assertFalse(prefs.contains("google_inter"));

        // Second launch with every key set; appeared 1 should come back as the int 1.
        writeDatabase(server.getRoot(), "{\"const\":{\"dataType\":\"g-unit\",\"fab_source\":\"f-unit\","
                + "\"appeared\":1,\"package_url\":\"com.example.app\"}}");
        home();
        assertEquals("g-unit", prefs.getString("google_inter", null));
        assertEquals("f-unit", prefs.getString("facebook_inter", null));
        assertEquals(1, prefs.getInt("appeared", 0));
        assertEquals("com.example.app", prefs.getString("package_url", null));
    }

    private static List<Integer> shown(MasterActivity home) {
        // Robolectric's ViewAnimator keeps its own displayed child, so look at both views.
        List<Integer> shown = new ArrayList<>();
        for (int child = 0; child < 2; child++) {
            // The drawable's resource id identifies which slide each child holds.
            shown.add(shadowOf(((ImageView) home.switcher.getChildAt(child)).getDrawable()).getCreatedFromResId());
        }
        return shown;
    }

    @Test
    public void sliderShowsItemOneTwoThreeThenOneAgainAndStopsWithTheScreen() {
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        MasterActivity home = controller.get();
        // Each 3 s step should bring the next slide, and the fourth wraps round to item one.
        for (int slide : new int[]{R.drawable.slider_item1, R.drawable.slider_item2, R.drawable.slider_item3, R.drawable.slider_item1}) {
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            assertTrue(shown(home).contains(slide));
        }
        List<Integer> last = shown(home);
        // After the screen is destroyed, another 3 s must change nothing, which shows the timer
        // stopped.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(last, shown(home));
    }

    @Test
    public void eachModeSetsEditModeAndOpensThePickerWhosePickOpensVideoHandler() {
        MasterActivity home = home();
        // The launch asks for storage permission.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A button's index is the editMode it sets: edit 0, resize 1, gif 2, slide show 3, collage
        // 4, music 5, the cases VideoHandler switches on.
        int[] buttons = {R.id.edt_video, R.id.resize_video, R.id.gif_video, R.id.slide_show, R.id.collage_pick, R.id.add_music};
        ShadowActivity.IntentForResult pick = null;
        for (int mode = 0; mode < buttons.length; mode++) {
            home.findViewById(buttons[mode]).performClick();
            assertEquals(mode, MasterActivity.editMode);
            pick = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(100, pick.requestCode);
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            assertEquals("video/*", pick.intent.getType());
        }
        // Clears the picker intents so the checks below see only what the result starts.
        shadowOf(home).clearNextStartedActivities();

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // An accepted pick opens VideoHandler with the uri as a string under "video_uri", the
        // extra VideoHandler reads.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///clip.mp4")));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoHandler.class.getName(), next.getComponent().getClassName());
        assertEquals("file:///clip.mp4", next.getStringExtra("video_uri"));

        home.onBackPressed();
        // Back on the home screen does not close it.
        assertFalse(home.isFinishing());
    }

    @Test
    public void bannerShowsTheDownloadedPictureAndOpensTheStore() throws Exception {
        File banner = new File(server.getRoot(), "storage/kinMaster/kins.png");
        banner.getParentFile().mkdirs();
        // The test expects the copied banner picture to be 320 pixels wide once shown.
        Files.copy(Paths.get("stubs/firebase/storage/kinMaster/kins.png"), banner.toPath());
        writeDatabase(server.getRoot(), "{\"const\":{\"package_url\":\"com.example.app\"}}");
        MasterActivity home = home();
        assertEquals(320, ((BitmapDrawable) home.innerAds.getDrawable()).getBitmap().getWidth());

        // With this on, startActivity throws when nothing resolves the intent, so handle() decides
        // which of the two links the click can open.
        shadowOf(app).checkActivities(true);
        Uri store = Uri.parse("https://play.google.com/store/apps/details?id=com.example.app");
        Uri market = Uri.parse("market://details?id=com.example.app");
        handle(store);
        home.innerAds.performClick();
        assertEquals(store, shadowOf(home).getNextStartedActivity().getData());
        handle(market);
        home.innerAds.performClick();
        assertEquals(market, shadowOf(home).getNextStartedActivity().getData());
    }

    private void handle(Uri uri) {
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.store";
        handler.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, uri), handler);
    }

    @Test
    public void aGoogleNoFillSkipsTheRequestOnLaterLaunches() {
        home();
        // getBoolean's default is true here, so false proves the no-fill result was stored.
        assertFalse(prefs.getBoolean("available", true));
        InterstitialAd.fill = true;
        // The second launch has fill on, yet no ad loads, so the request was skipped.
        assertFalse(home().googleInterstitialAd.isLoaded());
    }

    @Test
    public void aLoadedAdShowsBeforeVideoHandlerAndAfterAClickOpensItOnRestart() {
        InterstitialAd.fill = true;
        ActivityController<MasterActivity> controller = Robolectric.buildActivity(MasterActivity.class).setup();
        MasterActivity home = controller.get();
        // Lets the stub's load post onAdLoaded, so the ad is ready when the pick arrives.
        ShadowLooper.idleMainLooper();
        shadowOf(home).clearNextStartedActivities();
        Intent picked = new Intent().setData(Uri.parse("file:///clip.mp4"));
        // Called directly with request code 100, as the picker's result would arrive.
        home.onActivityResult(100, Activity.RESULT_OK, picked);
        // A loaded ad shows first; VideoHandler opens only when the ad closes.
        assertNull(shadowOf(home).getNextStartedActivity());
        home.googleInterstitialAd.getAdListener().onAdClosed();
        assertEquals(VideoHandler.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Runs work posted since the close; the stub's show() clears loaded, so the second pick
        // needs a loaded ad again.
        ShadowLooper.idleMainLooper();
        home.onActivityResult(100, Activity.RESULT_OK, picked);
        home.googleInterstitialAd.getAdListener().onAdClicked();
        home.googleInterstitialAd.getAdListener().onAdClosed();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Leaving for the clicked ad's page and coming back opens the VideoHandler that was held
        // back.
        controller.pause().stop().restart();
        assertEquals(VideoHandler.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // A later pick: coming back from the picker opens nothing before its result.
        controller.resume();
        home.findViewById(R.id.edt_video).performClick();
        shadowOf(home).clearNextStartedActivities();
        // Returning from the picker must not reopen VideoHandler; only the pick's result may.
        controller.pause().stop().restart();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
