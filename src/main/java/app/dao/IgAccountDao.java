package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import feed.model.IGAccount;

/**
 * The signed-in Instagram accounts. One of them is active: the one whose session the app uses.
 */
@Dao
public abstract class IgAccountDao {
    /** Stores a newly signed-in account; it becomes the only active one. */
    @Transaction
    public void insert(IGAccount account) {
        deactivateAll();
        insertRow(account);
    }

    @Insert
    abstract void insertRow(IGAccount account);

    @Query("UPDATE IGAccount SET isActive = 0")
    abstract void deactivateAll();

    @Query("SELECT * FROM IGAccount ORDER BY id")
    public abstract List<IGAccount> getAll();

    @Query("SELECT * FROM IGAccount ORDER BY id")
    public abstract List<IGAccount> getAllAccounts();

    @Query("SELECT * FROM IGAccount ORDER BY id")
    public abstract List<IGAccount> getAccounts();

    @Query("SELECT * FROM IGAccount WHERE isActive = 1 ORDER BY id")
    public abstract List<IGAccount> getActive();

    @Query("SELECT * FROM IGAccount WHERE isActive = 1 ORDER BY id")
    public abstract List<IGAccount> getActiveAccounts();

    @Query("UPDATE IGAccount SET isActive = 1 WHERE id = :id")
    public abstract void setActive(int id);

    /** Makes the account with this id the only active one. */
    @Query("UPDATE IGAccount SET isActive = (id = :id)")
    public abstract void activateOnly(int id);

    @Query("DELETE FROM IGAccount WHERE id = :id")
    public abstract void deleteAccount(int id);

    @Query("DELETE FROM IGAccount WHERE id = :id")
    public abstract void deleteById(int id);

    @Query("SELECT COUNT(*) FROM IGAccount")
    public abstract int count();

    /** Deletes count accounts, the oldest inactive ones first. */
    @Query("DELETE FROM IGAccount WHERE id IN (SELECT id FROM IGAccount ORDER BY isActive, id LIMIT :count)")
    public abstract void trimTo(int count);
}
