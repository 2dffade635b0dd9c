/*
 * Room access to the Favourite table. pk identifies a profile for counting and deleting, while
 * favouriteId orders the rows, highest first in getAll.
 */
package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

import feed.model.Favourite;

/**
 * The favourite profiles, newest first.
 */
@Dao
public interface FavouriteDao {
    @Query("SELECT * FROM Favourite ORDER BY favouriteId DESC")
    List<Favourite> getAll();

    /**
     * Callers treat any count above 0 as favourited, so duplicate rows for one pk still read as
     * one favourite, and deleteByPk removes them all.
     */
    @Query("SELECT COUNT(*) FROM Favourite WHERE pk = :pk")
    int countByPk(String pk);

    @Insert
    void insert(Favourite favourite);

    @Query("DELETE FROM Favourite WHERE pk = :pk")
    void deleteByPk(String pk);

    /** Deletes count favourites, the oldest first. */
    @Query("DELETE FROM Favourite WHERE favouriteId IN (SELECT favouriteId FROM Favourite ORDER BY favouriteId LIMIT :count)")
    void trimTo(int count);
}
