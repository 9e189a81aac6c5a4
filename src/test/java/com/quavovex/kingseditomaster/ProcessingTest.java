/*
 * End-to-end tests that run the host's real ffmpeg and ffprobe. Test clips and tones are made with
 * ffmpeg's lavfi sources. A job goes from VideoHandler to Loading_Activity to ServicePeg. The test
 * registers the service for binding and hands the started intent to onStartCommand itself. It then
 * polls until the worker thread stops the service, and idles the main looper so the posted
 * progress reaches the screen.
 */
package com.quavovex.kingseditomaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** VideoHandler, Loading_Activity and ServicePeg, with clips that Debian's ffmpeg makes. */
@RunWith(RobolectricTestRunner.class)
public class ProcessingTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    Application app = RuntimeEnvironment.getApplication();

    @After
    public void noAdInventory() {
        // fill is static; resetting it keeps one test's filled ads out of the next.
        InterstitialAd.fill = false;
    }

    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading to the end of the stream waits until the command closes its output.
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A 2 s 320x240 clip. */
    private Uri clip() throws Exception {
        File clip = new File(folder.getRoot(), "clip.mp4");
        // 2 s at 10 fps gives 20 frames of 320x240.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=10", "-pix_fmt", "yuv420p", clip.getPath());
        return Uri.fromFile(clip);
    }

    /** Starts VideoHandler on the picked video in the given mode and returns the intent it starts. */
    private Intent pick(Uri video, int mode) throws Exception {
        // Static and read in VideoHandler's onCreate, so it must be set before the activity is
        // built.
        MasterActivity.editMode = mode;
        VideoHandler handler = Robolectric.buildActivity(VideoHandler.class,
                new Intent().putExtra("video_uri", video.toString())).setup().get();
        if (mode == 5) {
            Intent music = shadowOf(handler).getNextStartedActivityForResult().intent;
            // Answering the audio pick with the tone is what makes VideoHandler build the job.
            shadowOf(handler).receiveResult(music, Activity.RESULT_OK, new Intent().setData(tone()));
        }
        return shadowOf(handler).getNextStartedActivity();
    }

    private Uri tone() throws Exception {
        File tone = new File(folder.getRoot(), "tone.wav");
        // The 3 s tone outlasts the 2 s clip, so -shortest ends the output with the video.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "sine=duration=3", tone.getPath());
        return Uri.fromFile(tone);
    }

    /** Plays the host's part, which Robolectric doesn't: makes ServicePeg for bindService. */
    private ServicePeg host() {
        ServicePeg service = Robolectric.setupService(ServicePeg.class);
        // Loading_Activity's bindService then receives this instance's LocalBinder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ServicePeg.class), service.onBind(null));
        return service;
    }

    /** Opens Loading_Activity on the job, and runs the job it starts to its end. */
    private Loading_Activity process(Intent job) throws Exception {
        ServicePeg service = host();
        Loading_Activity loading = Robolectric.buildActivity(Loading_Activity.class, job).setup().get();
        // Robolectric only records the start, so its intent is passed on here. startId 1 matches,
        // so the worker's stopSelf(1) stops the service.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(app).clearStartedServices();
        // Waits at most 600 × 100 ms, that is 60 s, for ffmpeg to finish.
        for (int wait = 0; wait < 600 && !shadowOf(service).isStoppedBySelf(); wait++) {
            Thread.sleep(100);
        }
        // Delivers the progress values the worker posted, including the final 100.
        ShadowLooper.idleMainLooper();
        return loading;
    }

    @Test
    public void aPickedClipIsProcessedUntilTheScreenShowsSuccess() throws Exception {
        Intent job = pick(clip(), 1);
        assertEquals(Loading_Activity.class.getName(), job.getComponent().getClassName());
        Loading_Activity loading = process(job);
        assertEquals(100, loading.dunut_p.getProgress());
        assertEquals("success", loading.txt_msg.getText().toString());
        assertEquals(Color.parseColor("#2DF80A"), loading.txt_msg.getCurrentTextColor());
        assertTrue(new File(job.getStringExtra("dest")).length() > 0);
    }

    @Test
    public void eachModesCommandWritesAPlayableOutputOfItsKind() throws Exception {
        Uri clip = clip();
        // Indexed by mode: 0 and 3 stay mp4, 1 halves to 160x120, 2 is a GIF, 4's grid of halves
        // is 320x240 again, and 5 has an audio stream.
        String[] expected = {"mov,mp4", "video,160,120", "gif", "mov,mp4", "video,320,240", "audio"};
        for (int mode = 0; mode < expected.length; mode++) {
            Intent job = pick(clip, mode);
            process(job);
            String dest = job.getStringExtra("dest");
            String probe = run("ffprobe", "-v", "error", "-show_entries", "format=format_name:stream=codec_type,width,height",
                    "-of", "csv=p=0", dest);
            assertTrue(mode + ": " + probe, probe.contains(expected[mode]));
            // Each output has its own name anyway; deleting keeps the temp folder small.
            new File(dest).delete();
        }
    }

    @Test
    public void aCancelledMusicPickStartsNothing() throws Exception {
        MasterActivity.editMode = 5;
        VideoHandler handler = Robolectric.buildActivity(VideoHandler.class,
                new Intent().putExtra("video_uri", clip().toString())).setup().get();
        Intent music = shadowOf(handler).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", music.getType());
        shadowOf(handler).clearNextStartedActivities();
        shadowOf(handler).receiveResult(music, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(handler).getNextStartedActivity());
        assertTrue(handler.isFinishing());
    }

    @Test
    public void anInputFfmpegCannotReadNeverShowsSuccess() throws Exception {
        // An empty file with a video name: its length reads as 0, and ffmpeg fails, so 100 must
        // never be shown.
        File text = folder.newFile("notes.mp4");
        Loading_Activity loading = process(pick(Uri.fromFile(text), 0));
        assertNotEquals("success", loading.txt_msg.getText().toString());
        assertNotEquals(100, loading.dunut_p.getProgress());
    }

    @Test
    public void backOffersTheGoogleAdOnlyWhenAppearedIsOne() {
        InterstitialAd.fill = true;
        // Loading_Activity binds the service, so it must be registered first.
        host();
        for (int appeared = 0; appeared < 2; appeared++) {
            app.getSharedPreferences("kinsMasters", 0).edit().putInt("appeared", appeared).commit();
            Loading_Activity loading = Robolectric.buildActivity(Loading_Activity.class).setup().get();
            ShadowLooper.idleMainLooper();
            shadowOf(loading).clearNextStartedActivities();
            loading.onBackPressed();
            // With appeared 1, back shows the ad and MasterActivity opens only once it closes;
            // with 0 it opens at once.
            if (appeared == 1) {
                assertNull(shadowOf(loading).getNextStartedActivity());
                loading.googleInterstitialAd.getAdListener().onAdClosed();
            }
            assertEquals(MasterActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
