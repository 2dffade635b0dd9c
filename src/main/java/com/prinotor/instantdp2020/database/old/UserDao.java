/*
 * Room queries over the older versions' User table: every row newest first by generated id, rows
 * matching a stored user_id (a pk or, without one, a username), and single-row or whole-table
 * writes.
 */
package com.prinotor.instantdp2020.database.old;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.selsaro.velnodor.POJO.User;

import java.util.List;

@Dao
public interface UserDao {
    @Query("SELECT * FROM User ORDER BY id DESC")
    List<User> getAll();

    @Query("SELECT * FROM User WHERE user_id = :userId")
    List<User> getUserFromIgId(String userId);

    @Insert
    void insert(User user);

    @Update
    void update(User user);

    @Delete
    void delete(User user);

    @Query("DELETE FROM User")
    void deleteAll();
}
