package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import feed.model.SearchItem;

/**
 * The search history: one row per user, newest first, with how often it was opened.
 */
@Dao
public abstract class SearchDao {
    /** Records a visit: the user's row moves to the top and its count goes up. */
    @Transaction
    public void insert(SearchItem item) {
        int count = countOf(item.getPk());
        deleteByPk(item.getPk());
        insertRow(new SearchItem(0, count + 1, item.getPk(), item.getUsername(), item.getProfilePicUrl()));
    }

    @Insert
    abstract void insertRow(SearchItem item);

    @Query("SELECT COALESCE(MAX(count), 0) FROM SearchItem WHERE pk = :pk")
    abstract int countOf(String pk);

    @Query("DELETE FROM SearchItem WHERE pk = :pk")
    abstract void deleteByPk(String pk);

    @Query("SELECT * FROM SearchItem ORDER BY id DESC")
    public abstract List<SearchItem> getAll();

    @Query("SELECT COUNT(*) FROM SearchItem")
    public abstract int count();

    @Query("DELETE FROM SearchItem WHERE id = :id")
    public abstract void deleteUsername(int id);

    @Query("DELETE FROM SearchItem")
    public abstract void deleteAll();

    /** Deletes count rows, the oldest first. */
    @Query("DELETE FROM SearchItem WHERE id IN (SELECT id FROM SearchItem ORDER BY id LIMIT :count)")
    public abstract void trimTo(int count);
}
