/*
 * Deprecated empty subclass of adapters.AdapterBase; it adds no members.
 */
package app.compat;

@Deprecated
public class LegacyAdapter extends adapters.AdapterBase {
}
