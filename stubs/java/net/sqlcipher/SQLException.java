package net.sqlcipher;

/** Stand-in for the encrypted database library's SQL error. */
public class SQLException extends RuntimeException {
	public SQLException(String message) {
		super(message);
	}
}
