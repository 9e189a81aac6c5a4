/*
 * Mirrors one database node into shared preferences: the two-argument constructor binds a
 * preferences editor and the child named by adType, then listen() registers a listener that maps
 * each snapshot to AdSettings and commits its four fields. listen() relies on the fields set by
 * that constructor.
 */
package com.quavovex.kingseditomaster.Pluging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class AdSettingsSync {


    SharedPreferences.Editor kinsEditor;
    public static String settingsNode="const";
    DatabaseReference kinsDataBase ;

    public AdSettingsSync() {

    }

    public AdSettingsSync(SharedPreferences sharedPref, String adType) {
        kinsEditor = sharedPref.edit();
        kinsDataBase = FirebaseDatabase.getInstance().getReference().child(adType);

    }


    public void listen() {
        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // If the node holds no value, settings is null and the first put throws, so the
                // catch below logs it and nothing is committed.
                AdSettings settings = snapshot.getValue(AdSettings.class);
                try {
                    // Keys differ from field names: dataType is stored under google_inter and
                    // fab_source under facebook_inter.
                    kinsEditor.putString("google_inter",settings.getDataType());
                    kinsEditor.putString("facebook_inter",settings.getFab_source());
                    kinsEditor.putInt("appeared",settings.getAppeared());
                    kinsEditor.putString("package_url",settings.getPackage_url());
                    Log.e("devtag",""+settings.getDataType());
                     kinsEditor.commit();
                } catch (Exception ex) {
                    Log.e("devtag_error", ex.getMessage());
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Fires once with the current value, then again on every change to the node.
        kinsDataBase.addValueEventListener(valueEventListener);


    }
}
