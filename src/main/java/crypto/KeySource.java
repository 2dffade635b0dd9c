/*
 * Abstraction that returns a Key plus a string tag describing it.
 */
package crypto;

import java.security.Key;

public interface KeySource {

    Key get();

    String tag();
}
