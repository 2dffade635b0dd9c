/*
 * Deprecated empty subclass of common.CommonBase; it adds no members.
 */
package app.compat;

@Deprecated
public class LegacyBase extends common.CommonBase {
}
