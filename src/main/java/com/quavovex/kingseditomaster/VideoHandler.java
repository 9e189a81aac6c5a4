/*
 * Copies the picked video into the cache, and in mode 5 also the picked music, then builds ffmpeg
 * arguments from MasterActivity.editMode. Other modes go straight to process with no music. Mode 5
 * waits for the audio picker's result first. process passes the arguments, the video's length in
 * ms and a fresh output path to Loading_Activity and closes this activity. The cache copies have
 * fixed names, so each run overwrites the previous copies.
 */
package com.quavovex.kingseditomaster;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Has no screen of its own: turns the picked video and the mode in MasterActivity.editMode into an
 * ffmpeg job and starts Loading_Activity with it. Add music first asks for the music file.
 */
public class VideoHandler extends Activity {
    File video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If reading fails, the error is logged and the activity closes before any job or
            // picker starts.
            video = copy(Uri.parse(getIntent().getStringExtra("video_uri")), "video");
        } catch (IOException e) {
            Log.e("VideoHandler", "can't read the video", e);
            finish();
            return;
        }
        // Only case 5 in process reads music, so the other modes can pass null.
        if (MasterActivity.editMode == 5) {
            Intent music = new Intent(Intent.ACTION_PICK);
            music.setType("audio/*");
            startActivityForResult(music, 5);
        } else {
            process(null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A cancelled music pick or another request code processes nothing, but finish below
            // still closes the activity.
            if (requestCode == 5 && resultCode == RESULT_OK) {
                process(copy(data.getData(), "music"));
            }
        } catch (IOException e) {
            Log.e("VideoHandler", "can't read the music", e);
        }
        finish();
    }

    /** Copies the picked item into the cache folder, so content:// and file:// both work. */
    private File copy(Uri uri, String name) throws IOException {
        // The fixed names "video" and "music" keep the two inputs apart while each replaces its
        // own earlier copy.
        File file = new File(getCacheDir(), name);
        InputStream in = getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        // read returns -1 at the end of the stream and at least one byte otherwise, so the loop
        // copies the whole item.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
        return file;
    }

    private void process(File music) {
        String in = video.getPath();
        String extension = ".mp4";
        String[] request_com;
        switch (MasterActivity.editMode) {
            case 1:
                // Halves the width and keeps the aspect ratio with an even height: 320x240 becomes
                // 160x120.
                request_com = new String[]{"-i", in, "-vf", "scale=iw/2:-2"};
                break;
            case 2:
                // Ten frames a second at 320 wide; the ".gif" extension makes ffmpeg pick the GIF
                // format for the output.
                request_com = new String[]{"-i", in, "-vf", "fps=10,scale=320:-1"};
                extension = ".gif";
                break;
            case 3:
                // Keeps one frame per second; the output is still an mp4.
                request_com = new String[]{"-i", in, "-vf", "fps=1"};
                break;
            case 4:
                // Halves the frame, makes four copies, puts them side by side in two pairs and
                // stacks the pairs. A 320x240 input gives four 160x120 tiles in a 320x240 output.
                request_com = new String[]{"-i", in, "-filter_complex",
                        "[0:v]scale=iw/2:-2,split=4[a][b][c][d];[a][b]hstack[t];[c][d]hstack[u];[t][u]vstack"};
                break;
            case 5:
                // Takes the picture from the video unchanged and the sound from the music, and
                // ends at the shorter of the two.
                request_com = new String[]{"-i", in, "-i", music.getPath(), "-map", "0:v", "-map", "1:a",
                        "-c:v", "copy", "-shortest"};
                break;
            default:
                // Mode 0, and any other value, just re-encodes the video to mp4.
                request_com = new String[]{"-i", in};
        }
        Intent loading = new Intent(this, Loading_Activity.class);
        loading.putExtra("duration", duration());
        loading.putExtra("request_com", request_com);
        // The millisecond stamp gives each job its own file in internal storage.
        loading.putExtra("dest", new File(getFilesDir(), "kins_" + System.currentTimeMillis() + extension).getPath());
        startActivity(loading);
        // Closing here means back from Loading_Activity doesn't return to this screen, which shows
        // nothing.
        finish();
    }

    /** The video's length in ms, 0 when unknown. */
    private int duration() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(video.getPath());
            // A missing duration makes parseInt throw NumberFormatException, and an unreadable
            // file makes setDataSource throw IllegalArgumentException. Both are RuntimeExceptions
            // and give 0.
            return Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
