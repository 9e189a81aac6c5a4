package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage: serves the files under storage/ in the local folder named by the
 * system property firebase.root (by default stubs/firebase).
 */
public class FirebaseStorage {

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage();
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
