package com.google.firebase.database;

/**
 * Stand-in for Firebase Realtime Database: reads the local folder named by the system property
 * firebase.root (by default stubs/firebase), whose database.json holds the whole tree.
 */
public class FirebaseDatabase {

    public static FirebaseDatabase getInstance() {
        return new FirebaseDatabase();
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
