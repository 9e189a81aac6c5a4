/*
 * Splash screen that moves the ellipse image along a three-leg path, one leg roughly every 3 s,
 * then opens MasterActivity after 9 s; onStart starts the shared ad-settings listener each time
 * the screen becomes visible.
 */
package com.quavovex.kingseditomaster;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.quavovex.kingseditomaster.Pluging.AdSettingsSync;

public class MainActivity extends AppCompatActivity {
ImageView ellipse;
TranslateAnimation translate,translate1,translate2;
int i=0;
SharedPreferences DataPref;
AdSettingsSync adSettingsSync;
    @Override
    protected void onStart() {
        super.onStart();
        adSettingsSync.listen();
    }
    private void initAdData() {
        DataPref = getSharedPreferences("kinsMasters",MODE_PRIVATE);
        adSettingsSync = new AdSettingsSync(DataPref,AdSettingsSync.settingsNode);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initAdData();
        getSupportActionBar().hide();

         // Leg offsets in pixels run (0,0) to (100,170), then (100,170) to (-100,170), then
         // (-100,170) back to (0,0), so the three legs trace a triangle ending where it began.
         translate = new TranslateAnimation(0,100,0,170);
         translate2 = new TranslateAnimation(-100,0,170,0);
         translate1 = new TranslateAnimation(100,-100,170,170);
        translate.setDuration(3000);
        translate1.setDuration(3000);
        translate2.setDuration(3000);
        ellipse = findViewById(R.id.ellipse);
        // onTick runs once at start and then about every 3000 ms. i picks the leg: 0 plays the
        // first, 1 the second, and i then stays at 2, so any further tick replays the third.
        new CountDownTimer(9000,3000){
            @Override
            public void onTick(long l) {

               if(i==0) {
                   i++;
                   ellipse.startAnimation(translate);
               }
               else if(i==1){
                i++;
                ellipse.clearAnimation();
                ellipse.startAnimation(translate1);
               }
               else{
                   ellipse.startAnimation(translate2);
               }
            }

            @Override
            public void onFinish() {
               // MainActivity is not finished here, so it stays beneath MasterActivity in the back
               // stack.
               startActivity(new Intent(MainActivity.this,MasterActivity.class));

            }
        }.start();

    }
}
