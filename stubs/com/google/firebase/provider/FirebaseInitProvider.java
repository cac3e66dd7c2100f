// Stand-in for Firebase's start-up provider: as Firebase does, a content provider in the manifest sets up
// the Firebase app (here AB.AppHolder) when the process starts, before the Application's onCreate.
package com.google.firebase.provider;

import AB.AppHolder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Unlike Firebase's provider, this stub skips the attachInfo check that throws when the manifest
 * authority is left at its default.
 */
public final class FirebaseInitProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        AppHolder.initialize(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
