/*
 * Tracks a background job run by ServicePeg and sends the back button through an interstitial
 * before MasterActivity opens. onCreate starts ServicePeg with the duration, request_com and dest
 * extras it received, then binds to it. Once connected, it observes the service's jib_nisba()
 * values to fill the donut and shows success at 100. It also sets up a store-link banner whose
 * image is downloaded from Firebase Storage, and loads one Google and one Facebook interstitial.
 * onBackPressed, the ad listeners and onRestart share adState and intent_master: dismissing an ad
 * opens the next screen directly, while a click defers that to onRestart.
 */
package com.quavovex.kingseditomaster;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;

import com.quavovex.kingseditomaster.Pluging.AdSettingsSync;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

public class Loading_Activity extends AppCompatActivity {
DonutProgress dunut_p;
TextView txt_msg;
SharedPreferences DataPref;
ImageView innerAds;
InterstitialAd interstitialAd;
com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
/**
 * Holds "clicked" from an ad click until onRestart has acted on it, and any other value otherwise;
 * the ad dismiss callbacks and onRestart read it to decide which of them opens intent_master.
 */
private String adState = "none";
StorageReference kinsStorage;
Intent Extra,intent_master;
ServicePeg servicePeg;
ServiceConnection cnx;
Integer response;
AdSettingsSync adSettingsSync;
String path;
int period;
String request_com[];

@Override
    protected void onStart() {
        super.onStart();
        // adSettingsSync is created by initAdData in onCreate, which always runs before onStart.
        adSettingsSync.listen();
    }
private void initAdData() {
    // The same "kinsMasters" preferences file is opened by MainActivity and MasterActivity, so
    // stored values such as the ad unit ids and package_url are shared by all three screens.
    DataPref = getSharedPreferences("kinsMasters",MODE_PRIVATE);
    adSettingsSync = new AdSettingsSync(DataPref,AdSettingsSync.settingsNode);
    kinsStorage = FirebaseStorage.getInstance().getReference().child("kinMaster/kins.png");
}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_);
        initAdData();
        innerAds = findViewById(R.id.innerAds);
        innerAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DataPref.getString("package_url",""))));
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + DataPref.getString("package_url",""))));
                    }
            }
        });
        try {
            // Creates an empty file in the default temporary directory with prefix kinsPic and
            // suffix png, with no dot added before the suffix, as the download target.
            final File bannerFile = File.createTempFile("kinsPic", "png");

            kinsStorage.getFile(bannerFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    // Firebase task listeners run on the main thread, so the view is updated
                    // directly here; no failure listener is attached, so a failed download keeps
                    // the layout's own image.
                    innerAds.setImageBitmap(BitmapFactory.decodeFile(bannerFile.getAbsolutePath()));
                }
            });


        }catch (IOException e){
            e.printStackTrace();
        }
        getSupportActionBar().hide();
        dunut_p = findViewById(R.id.dunut_p);
        txt_msg = findViewById(R.id.txt_msg);
        dunut_p.setMax(100);

        Extra = getIntent();
        if(Extra!=null){
            // Missing extras give a period of 0 and a null request_com and path, and all three are
            // forwarded to the service unchanged.
            period = Extra.getIntExtra("duration",0);
            request_com = Extra.getStringArrayExtra("request_com");
            path = Extra.getStringExtra("dest");

            Intent intent = new Intent(this, ServicePeg.class);
            // The service receives the duration as a string, so 15 is sent as "15".
            intent.putExtra("period",String.valueOf(period));
            intent.putExtra("request_com",request_com);
            intent.putExtra("dest",path);
            // Starting and also binding the service means it lives until it is both stopped
            // (stopService at 100) and unbound (unbindService in onDestroy).
            startService(intent);

            // bind to the service to observe its progress
            cnx = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    ServicePeg.LocalBinder binder = (ServicePeg.LocalBinder)service;
                    servicePeg = binder.getServiceInstance();
                    servicePeg.ClientRegister(Loading_Activity.this);
                    Log.e("disconnected","Connected");
                    Observer<Integer> observer = new Observer<Integer>() {
                        @Override
                        public void onChanged(Integer res) {
                            response = res;
                            // Values below 100 only move the ring; exactly 100 also stops the
                            // service and shows the success text; values above 100 change nothing.
                            if(response<100) {
                                dunut_p.setProgress(response);
                            }
                            if(response==100){
                                dunut_p.setProgress(response);
                                stopService(intent);
                                txt_msg.setText("success");
                                txt_msg.setTextColor(Color.parseColor("#2DF80A"));
                            }
                        }
                    };
                    // With the activity as lifecycle owner, updates arrive only while it is at
                    // least started, and the observer is removed when it is destroyed.
                    servicePeg.jib_nisba().observe(Loading_Activity.this, observer);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };
            // BIND_AUTO_CREATE creates the service if needed; onServiceConnected runs later on the
            // main thread, so servicePeg stays null until then.
            bindService(intent,cnx,BIND_AUTO_CREATE);
        }

        googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitialAd.setAdUnitId(DataPref.getString("google_inter",""));
        // Requests a Google ad only when the stored "appeared" value equals 1 (default 0);
        // otherwise isLoaded stays false and onBackPressed falls through to the Facebook ad.
        if(!googleInterstitialAd.isLoaded()&&!googleInterstitialAd.isLoading()&&DataPref.getInt("appeared",0)==1){
            AdRequest adRequest = new AdRequest.Builder().build();
            googleInterstitialAd.loadAd(adRequest);
        }

        googleInterstitialAd.setAdListener(new AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // After a click, navigation is left to onRestart, so the next screen opens when
                // the user comes back from wherever the ad led.
                if(!adState.equals("clicked")) {
                    startActivity(intent_master);
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                adState = "shown";
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                adState = "clicked";
            }
        });
        // The Facebook ad is loaded on every onCreate, with no stored flag checked, using the
        // stored unit id.
        interstitialAd = new InterstitialAd(this,DataPref.getString("facebook_inter",""));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                adState = "shown";
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (!adState.equals("clicked")) {
                    startActivity(intent_master);
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                adState = "clicked";
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // Resetting to "none" before navigating keeps later restarts from opening the screen
        // again.
        if (adState.equals("clicked")) {
            adState = "none";
            startActivity(intent_master);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Facebook interstitial and the service binding together with the activity.
        interstitialAd.destroy();
        unbindService(cnx);
    }

    @Override
    public void onBackPressed() {
        // Ads are shown only here, after intent_master is built, so the dismiss callbacks and
        // onRestart find it set. Google is tried before Facebook, and with neither loaded
        // MasterActivity opens at once. super is not called, so this activity is not finished.
        intent_master = new Intent(this, MasterActivity.class);
        if(googleInterstitialAd.isLoaded()) {
            googleInterstitialAd.show();
        }
        else if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            startActivity(intent_master);
        }
    }
}
