package com.google.firebase.database;

/** Stand-in for Firebase's DatabaseError: database.json could not be read. */
public class DatabaseError {
}
