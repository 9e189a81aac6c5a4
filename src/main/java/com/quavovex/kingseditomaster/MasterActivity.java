/*
 * Runs the home menu: a three-image slider, a store-link banner downloaded from Firebase Storage,
 * and one Google and one Facebook interstitial. intent_master first holds the picker intent built
 * by pickVideo. onActivityResult replaces it with a VideoHandler intent carrying the chosen
 * video's URI as a string. That intent is then started at once, by an ad's dismiss callback, or by
 * onRestart after an ad click, with adState deciding which. The slider runs on a chain of timers
 * kept in timer.
 */
package com.quavovex.kingseditomaster;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quavovex.kingseditomaster.Pluging.AdSettingsSync;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;

/**
 * Home menu: each button records an editing mode in editMode, opens a video picker, then shows an
 * interstitial before VideoHandler.
 */
public class MasterActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Images shown by setSwitcher. length_slider is computed from this array further down, which
     * works because field initializers run in declaration order and sliders comes first.
     */
    int[] sliders = {R.drawable.slider_item1, R.drawable.slider_item2, R.drawable.slider_item3};
    /**
     * Starts at -1 so the first timer finish raises it to 0 and shows sliders[0].
     */
    int i = -1;
    ImageSwitcher switcher;
    ImageView edt_video;
    ImageView gif_video;
    ImageView add_music;
    ImageView resize_video;
    ImageView slide_show;
    ImageView collage_pick;
    Intent intent_master;
    ImageView innerAds;
    SharedPreferences DataPref;
    /**
     * Editor used by the no-fill handler to store the "available" flag.
     */
    SharedPreferences.Editor editor;
    // editing mode picked from the menu
    public static int editMode;

    com.google.android.gms.ads.InterstitialAd googleInterstitialAd;
    private String adState = "none";
    InterstitialAd interstitialAd;
    private Uri video_uri;
    StorageReference kinsStorage;
    AdSettingsSync adSettingsSync;
    CountDownTimer timer;
    private void initAdData() {
        DataPref = getSharedPreferences("kinsMasters",MODE_PRIVATE);
        adSettingsSync = new AdSettingsSync(DataPref,AdSettingsSync.settingsNode);
        editor = DataPref.edit();
        kinsStorage = FirebaseStorage.getInstance().getReference().child("kinMaster/kins.png");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each permission is requested only if not yet granted, both with request code 1, and the
        // layout is set up without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
        setContentView(R.layout.activity_master);
        initAdData();
        switcher = findViewById(R.id.switcher);
        innerAds = findViewById(R.id.innerAds);
        innerAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + DataPref.getString("package_url", ""))));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + DataPref.getString("package_url", ""))));
                }
            }
        });
        try {
            // Empty temp file with prefix kinsPic and suffix png as the download target; the
            // banner image changes only if the download succeeds.
            final File bannerFile = File.createTempFile("kinsPic", "png");

            kinsStorage.getFile(bannerFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    innerAds.setImageBitmap(BitmapFactory.decodeFile(bannerFile.getAbsolutePath()));
                }
            });


        } catch (IOException e) {
            e.printStackTrace();
        }


        switcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                // The switcher builds its two child views from this factory, so both show
                // slider_item3 until the first timer finish sets sliders[0].
                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setImageResource(R.drawable.slider_item3);
                return imageView;
            }
        });
        // Each change slides the new image in from the left while the old one slides out to the
        // right.
        Animation animation1 = AnimationUtils.loadAnimation(MasterActivity.this, android.R.anim.slide_out_right);
        Animation animation2 = AnimationUtils.loadAnimation(MasterActivity.this, android.R.anim.slide_in_left);
        switcher.setOutAnimation(animation1);
        switcher.setInAnimation(animation2);
        setSwitcher();
        editor_views();
        getSupportActionBar().hide();
        googleInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        googleInterstitialAd.setAdUnitId(DataPref.getString("google_inter", ""));
        // Requests a Google ad only while the stored "available" flag is true (default true); the
        // no-fill handler below sets it to false.
        if (!googleInterstitialAd.isLoaded() && !googleInterstitialAd.isLoading() && DataPref.getBoolean("available", true)) {
            AdRequest adRequest = new AdRequest.Builder().build();
            googleInterstitialAd.loadAd(adRequest);
        }

        googleInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (!adState.equals("clicked")) {
                    startActivity(intent_master);
                }
                // Requests a new ad right after closing so one may be ready for the next pick;
                // this request does not check "available".
                AdRequest adRequest = new AdRequest.Builder().build();
                googleInterstitialAd.loadAd(adRequest);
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

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                // Only a no-fill error stores false, and commit writes it synchronously. Later
                // onCreate calls then skip the Google request while the flag stays false; other
                // errors leave the flag unchanged.
                if (adError.getCode() == AdRequest.ERROR_CODE_NO_FILL) {
                    editor.putBoolean("available", false);
                    editor.commit();

                }
            }
        });
        // The Facebook ad is loaded on every onCreate, with no stored flag checked.
        interstitialAd = new InterstitialAd(this, DataPref.getString("facebook_inter", ""));
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                adState = "shown";
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // A dismiss after a click opens nothing here, because onRestart handles that case.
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
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Facebook interstitial and stops the slider together with the activity.
        interstitialAd.destroy();
        timer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart also runs after returning from the picker; only an earlier ad click sends the
        // user on to intent_master, once.
        if (adState.equals("clicked")) {
            adState = "none";
            startActivity(intent_master);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible again, including returns from the
        // picker and from ads, so listen is called each of those times.
        adSettingsSync.listen();
    }

    private void editor_views() {
        edt_video = findViewById(R.id.edt_video);
        edt_video.setOnClickListener(this);
        gif_video = findViewById(R.id.gif_video);
        gif_video.setOnClickListener(this);
        add_music = findViewById(R.id.add_music);
        add_music.setOnClickListener(this);
        resize_video = findViewById(R.id.resize_video);
        resize_video.setOnClickListener(this);
        slide_show = findViewById(R.id.slide_show);
        slide_show.setOnClickListener(this);

        collage_pick = findViewById(R.id.collage_pick);
        collage_pick.setOnClickListener(this);

    }

    /**
     * One 3000 ms timer whose onFinish starts the next, so the slide changes about every 3 s until
     * onDestroy cancels the current timer; onTick does nothing.
     */
    public void setSwitcher() {
        timer = new CountDownTimer(3000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Worked cycle: i goes -1, 0, 1, 2, then 3 equals length_slider and is reset to 0,
                // so the slides show 0, 1, 2, 0, 1, 2 and so on.
                i++;
                if (i == length_slider) {
                    i = 0;
                    switcher.setImageResource(sliders[i]);
                } else {
                    switcher.setImageResource(sliders[i]);
                }
                setSwitcher();
            }
        }.start();
    }

    int length_slider = sliders.length;

    @Override
    public void onClick(View view) {
        // Each button sets a fixed editMode: edt_video 0, resize_video 1, gif_video 2, slide_show
        // 3, collage_pick 4, add_music 5. The field is static, so the value is still set after
        // this activity is left.
        switch (view.getId()) {
            case R.id.edt_video:
                // Setting editMode after pickVideo still happens before onActivityResult, because
                // startActivityForResult only launches the picker and returns.
                pickVideo();
                editMode = 0;
                break;
            case R.id.resize_video:
                editMode = 1;
                pickVideo();
                break;
            case R.id.slide_show:
                editMode = 3;
                pickVideo();
                break;
            case R.id.gif_video:
                editMode = 2;
                pickVideo();
                break;
            case R.id.collage_pick:
                editMode = 4;
                pickVideo();
                break;
            case R.id.add_music:
                editMode = 5;
                pickVideo();
                break;
        }
    }

    private void pickVideo() {
        intent_master = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent_master.setType("video/*");
        startActivityForResult(intent_master, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code changes nothing and leaves the menu on
        // screen.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            video_uri = data.getData();
            // Overwrites the picker intent, so every ad callback and onRestart open VideoHandler
            // with the picked video.
            intent_master = new Intent(this, VideoHandler.class);
            intent_master.putExtra("video_uri", video_uri.toString());

            // The Google ad is tried first, then the Facebook one; with neither loaded,
            // VideoHandler opens at once.
            if (googleInterstitialAd.isLoaded()) {
                googleInterstitialAd.show();
            } else if (interstitialAd.isAdLoaded()) {
                interstitialAd.show();
            } else {
                startActivity(intent_master);
            }
        }

    }

    /**
     * The body is empty and super is not called, so back presses are ignored on this screen.
     */
    @Override
    public void onBackPressed() {
    }
}
