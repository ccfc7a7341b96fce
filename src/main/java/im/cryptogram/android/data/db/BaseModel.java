/*
 * Empty common supertype for the ORMLite entity classes below.
 */
package im.cryptogram.android.data.db;

public abstract class BaseModel {
}
