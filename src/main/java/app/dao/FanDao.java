package app.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

import feed.model.InsightUser;

/**
 * The followers and followings of each account. Each fetch is stored as "new"; the fetch before it
 * is kept as "old", so the two can be compared. following: the account follows the user;
 * follower: the user follows the account.
 */
@Dao
public abstract class FanDao {
    /** Stores a fetch for the account: its last fetch becomes "old", the one before is dropped. */
    @Transaction
    public void replaceAll(List<InsightUser> users, int accountId) {
        deleteOfType(accountId, "old");
        markOld(accountId);
        for (InsightUser user : users) {
            user.type = "new";
        }
        insertAll(users);
    }

    @Query("DELETE FROM InsightUser WHERE accountId = :accountId AND type = :type")
    abstract void deleteOfType(int accountId, String type);

    @Query("UPDATE InsightUser SET type = 'old' WHERE accountId = :accountId")
    abstract void markOld(int accountId);

    @Insert
    abstract void insertAll(List<InsightUser> users);

    @Query("DELETE FROM InsightUser WHERE accountId = :accountId")
    public abstract void clearOwner(int accountId);

    @Query("SELECT * FROM InsightUser WHERE accountId = :accountId AND type = 'new' AND follower = 1")
    public abstract List<InsightUser> getFollowers(int accountId);

    @Query("SELECT * FROM InsightUser WHERE accountId = :accountId AND type = :type AND follower = 1")
    public abstract List<InsightUser> getFollowers(int accountId, String type);

    @Query("SELECT * FROM InsightUser WHERE accountId = :accountId AND type = 'new' AND following = 1")
    public abstract List<InsightUser> getFollowing(int accountId);

    /** Followed by the account, not following it back. */
    @Query("SELECT * FROM InsightUser WHERE accountId = :accountId AND type = 'new' AND following = 1 AND follower = 0")
    public abstract List<InsightUser> getNonFollowers(int accountId);

    /** Following the account, not followed back. */
    @Query("SELECT * FROM InsightUser WHERE accountId = :accountId AND type = 'new' AND follower = 1 AND following = 0")
    public abstract List<InsightUser> getFans(int accountId);

    @Query("SELECT * FROM InsightUser WHERE accountId = :accountId AND type = 'new' AND follower = 1 AND following = 1")
    public abstract List<InsightUser> getMutuals(int accountId);

    /** The users of the earlier fetch with these pks. */
    @Query("SELECT * FROM InsightUser WHERE accountId = :accountId AND type = 'old' AND pk IN (:pks)")
    public abstract List<InsightUser> getUsersByIds(int accountId, List<String> pks);
}
