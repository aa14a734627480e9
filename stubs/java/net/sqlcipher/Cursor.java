package net.sqlcipher;

/** Stand-in for the encrypted database library's cursor: a plain Android cursor. */
public interface Cursor extends android.database.Cursor {
}
