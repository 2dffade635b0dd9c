/*
 * Room database over four entity tables with four DAOs, kept as one process-wide instance. Both
 * static getters delegate to Companion.getDatabase. That method returns the cached instance
 * without locking and builds it under a lock only on first use.
 */
package com.prinotor.instantdp2020.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import app.dao.FanDao;
import app.dao.FavouriteDao;
import app.dao.IgAccountDao;
import app.dao.SearchDao;
import feed.model.Favourite;
import feed.model.IGAccount;
import feed.model.InsightUser;
import feed.model.SearchItem;

@Database(entities = {IGAccount.class, Favourite.class, InsightUser.class, SearchItem.class}, version = 1, exportSchema = false)
public abstract class InstantRoomDatabase extends RoomDatabase {

    public abstract IgAccountDao getIgAccountDao();
    public abstract FavouriteDao getFavouriteDao();
    public abstract FanDao getFanDao();
    public abstract SearchDao getSearchDao();

    // Volatile so a thread reading it outside the lock sees a fully built database once it is set.
    public static volatile InstantRoomDatabase instance;
    public static final Companion Companion = new Companion();

    public static InstantRoomDatabase getDatabase(Context context) {
        return Companion.getDatabase(context);
    }

    public static InstantRoomDatabase getInstance(Context context) {
        return Companion.getDatabase(context);
    }

    public static final class Companion {
        public Companion() { }

        public final InstantRoomDatabase getDatabase(Context context) {
            InstantRoomDatabase instantRoomDatabase = InstantRoomDatabase.instance;
            if (instantRoomDatabase != null) {
                return instantRoomDatabase;
            }
            synchronized (this) {
                // Another thread may have built it while this one waited for the lock.
                if (InstantRoomDatabase.instance != null) {
                    return InstantRoomDatabase.instance;
                }
                // Uses the application context so the cached database keeps no calling activity
                // alive; schema version changes drop and recreate tables instead of migrating, and
                // queries are allowed on the main thread.
                InstantRoomDatabase database = Room.databaseBuilder(context.getApplicationContext(),
                        InstantRoomDatabase.class, "instant_db")
                        .fallbackToDestructiveMigration()
                        .allowMainThreadQueries()
                        .build();
                InstantRoomDatabase.instance = database;
                return database;
            }
        }
    }
}
