package com.prinotor.instantdp2020.database.old;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.selsaro.velnodor.POJO.User;

/**
 * The older versions' database: the users searched for, which the current version moves into its
 * search history once.
 */
@Database(entities = {User.class}, version = 1, exportSchema = false)
public abstract class OldRoomDatabase extends RoomDatabase {
    private static volatile OldRoomDatabase instance;

    public abstract UserDao userDao();

    public static synchronized OldRoomDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), OldRoomDatabase.class, "user_database")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
