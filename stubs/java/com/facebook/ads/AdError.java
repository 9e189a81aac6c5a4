package com.facebook.ads;

/** Stand-in for Audience Network's AdError: here always no fill. */
public class AdError {
}
