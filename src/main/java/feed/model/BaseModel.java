/*
 * Shared base holding a mutable integer id with a plain getter and setter.
 */
package feed.model;

public class BaseModel {
    public int id;

    public final int getId() {
        return this.id;
    }

    public final void setId(int id) {
        this.id = id;
    }
}
