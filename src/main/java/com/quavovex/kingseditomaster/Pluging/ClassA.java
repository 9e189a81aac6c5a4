package com.quavovex.kingseditomaster.Pluging;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class ClassA {


    SharedPreferences.Editor kinsReference;
    public static String constant="const";
    DatabaseReference kinsDataBase ;

    public ClassA() {

    }

    /**
     * adType names the child of the database root whose value is copied into sharedPref.
     */
    public ClassA(SharedPreferences sharedPref, String adType) {
        kinsReference = sharedPref.edit();
        kinsDataBase = FirebaseDatabase.getInstance().getReference().child(adType);

    }


    public void masterListener() {
        ValueEventListener valueEventListener = new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // getValue yields null when the node is missing; the first getter then throws
                // inside the try, so commit is skipped.
                ClassB cd = snapshot.getValue(ClassB.class);
                try {
                    kinsReference.putString("google_inter",cd.getDataType());
                    kinsReference.putString("facebook_inter",cd.getFab_source());
                    kinsReference.putInt("appeared",cd.getAppeared());
                    kinsReference.putString("package_url",cd.getPackage_url());
                    Log.e("devtag",""+cd.getDataType());
                     kinsReference.commit();
                } catch (Exception ex) {
                    Log.e("devtag_error", ex.getMessage());
                }

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // Fires once with the current data and again on every change; each call adds another
        // listener.
        kinsDataBase.addValueEventListener(valueEventListener);


    }
}
