package com.zalrano.hydrocoach.data;

import com.google.firebase.database.DatabaseReference;

import android.support.v4.media.session.a_2;

import app.database.DatabaseClient;

/**
 * Where the team screens find the signed-in user and the team data, under the names the older
 * team screens call; the places are those of the current code (DatabaseClient, a_2).
 */
public final class ChallengeRepository
{
    private ChallengeRepository()
    {
    }

    /** The display name of the signed-in account, or null. */
    public static String getAccountName()
    {
        return a_2.n();
    }

    /** The root of the app's data. */
    public static DatabaseReference getRootReference()
    {
        return DatabaseClient.getRoot();
    }

    /** The signed-in user's public entry in the team (pub/users/&lt;uid&gt;). */
    public static DatabaseReference getChallengeRef()
    {
        return DatabaseClient.getRoot().child( "pub" ).child( "users" ).child( getUserId() );
    }

    /** The uid of the signed-in user, or null. */
    public static String getUserId()
    {
        return a_2.l();
    }
}
