/*
 * Runs one ffmpeg job per start as a child process on its own thread and reports its progress.
 * onStartCommand builds the argument list from the intent's extras, and the worker reads ffmpeg's
 * merged output line by line, turning each "time=" stamp into a percentage of "period". Those
 * percentages go into one LiveData that bound clients reach through LocalBinder. Every job posts
 * into the same LiveData. Each worker stops the service with its own startId when ffmpeg ends or
 * fails.
 */
package com.quavovex.kingseditomaster;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one ffmpeg job: "request_com" are its arguments without the output, "dest" the output file
 * and "period" the input's length in ms. jib_nisba() reports the progress in percent, 100 once
 * ffmpeg has succeeded.
 */
public class ServicePeg extends Service {
    /**
     * Matches ffmpeg's progress stamp in the form hours:minutes:seconds. Group 3 holds the seconds
     * with any fraction, and group 4 is only the fraction nested inside it.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(\\.\\d+)?)");
    /**
     * Written from the worker thread with postValue, so observers receive the values on the main
     * thread.
     */
    private final MutableLiveData<Integer> nisba = new MutableLiveData<>();
    private final IBinder binder = new LocalBinder();
    Activity client;

    public class LocalBinder extends Binder {
        public ServicePeg getServiceInstance() {
            return ServicePeg.this;
        }
    }

    public void ClientRegister(Activity activity) {
        client = activity;
    }

    public LiveData<Integer> jib_nisba() {
        return nisba;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A missing or non-numeric "period" throws NumberFormatException here, before any thread
        // starts.
        final long period = Long.parseLong(intent.getStringExtra("period"));
        // "-y" lets ffmpeg overwrite dest without asking, so it never stalls waiting on its input.
        final List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y"));
        command.addAll(Arrays.asList(intent.getStringArrayExtra("request_com")));
        command.add(intent.getStringExtra("dest"));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // ffmpeg prints its progress on stderr, so merging that into stdout puts those
                    // lines in the one stream read below.
                    Process ffmpeg = new ProcessBuilder(command).redirectErrorStream(true).start();
                    BufferedReader output = new BufferedReader(new InputStreamReader(ffmpeg.getInputStream()));
                    for (String line; (line = output.readLine()) != null; ) {
                        Matcher time = TIME.matcher(line);
                        // The period check skips percentages when the length is unknown (0), which
                        // would divide by zero; only the final 100 is posted then.
                        if (time.find() && period > 0) {
                            // Example: "time=00:01:02.50" gives ((0*60+1)*60+2.50)*1000 = 62500
                            // ms; with a period of 125000 that posts 50.
                            double ms = ((Long.parseLong(time.group(1)) * 60 + Long.parseLong(time.group(2))) * 60
                                    + Double.parseDouble(time.group(3))) * 1000;
                            // Capped at 99, so 100 means only a zero exit code.
                            nisba.postValue((int) Math.min(99, ms * 100 / period));
                        }
                    }
                    int exit = ffmpeg.waitFor();
                    if (exit == 0) {
                        nisba.postValue(100);
                    } else {
                        Log.e("ServicePeg", "ffmpeg exited with " + exit);
                    }
                } catch (Exception e) {
                    Log.e("ServicePeg", "ffmpeg could not run", e);
                }
                // stopSelf(startId) stops the service only if no later start has arrived, so a
                // newer job keeps it running.
                stopSelf(startId);
            }
        }).start();
        // The service is not restarted with this job if the system kills it.
        return START_NOT_STICKY;
    }
}
