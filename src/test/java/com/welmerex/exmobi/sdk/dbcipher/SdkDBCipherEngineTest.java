/*
 * Exercises the encrypted-database engine, which holds one open database at a time. The setup
 * opens notes.db under files/cipher/ with key k1 and creates table note, and each test closes it
 * when done. query returns the column names as its first row and then each row as strings, so a
 * size of 1 means no data rows.
 */
package com.welmerex.exmobi.sdk.dbcipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkDBCipherEngineTest {

	private Application app;
	private String dir;

	@Before
	public void openNotes() {
		app = RuntimeEnvironment.getApplication();
		dir = app.getFilesDir() + "/cipher/";
		SdkDBCipherEngine.initCipherDataBase(app);
		assertTrue(SdkDBCipherEngine.open(app, "notes.db", dir, "k1"));
		assertTrue(SdkDBCipherEngine.execute("create table note (id integer primary key, text text)"));
	}

	@Test
	public void opensWritesAndReadsARowWhichOnlyTheSameKeyOpensAgain() {
		assertTrue(SdkDBCipherEngine.execute("insert into note (text) values ('hello')"));
		assertTrue(SdkDBCipherEngine.isTableExist("note"));
		assertTrue(SdkDBCipherEngine.close());

		// With the wrong key, open returns false instead of throwing, and key k1 still opens the
		// file afterwards.
		assertFalse(SdkDBCipherEngine.open(app, "notes.db", dir, "wrong"));
		assertTrue(SdkDBCipherEngine.open(app, "notes.db", dir, "k1"));
		ArrayList<String[]> rows = SdkDBCipherEngine.query("select id, text from note");
		assertArrayEquals(new String[] { "id", "text" }, rows.get(0));
		assertArrayEquals(new String[] { "1", "hello" }, rows.get(1));
		SdkDBCipherEngine.close();
	}

	@Test
	public void aTransactionWithAFailingStatementKeepsNoneOfIt() {
		// The first insert would succeed alone, but the second names a missing table. The whole
		// batch therefore returns false and the first insert is rolled back, leaving only the
		// header row.
		assertFalse(SdkDBCipherEngine.transaction(new ArrayList<String>(Arrays.asList(
				"insert into note (text) values ('a')", "insert into nothere values (1)"))));
		assertEquals(1, SdkDBCipherEngine.query("select * from note").size());
		assertTrue(SdkDBCipherEngine.transaction(new ArrayList<String>(Arrays.asList("insert into note (text) values ('b')"))));
		assertEquals(2, SdkDBCipherEngine.query("select * from note").size());
		SdkDBCipherEngine.close();
	}

	@Test
	public void encryptsAPlainDatabaseIntoOneOpenedWithThePassword() {
		// Closes the setup's notes.db before the engine is used to encrypt and open secret.db.
		SdkDBCipherEngine.close();
		SQLiteDatabase plain = app.openOrCreateDatabase("plain.db", 0, null);
		plain.execSQL("create table t (v text)");
		plain.execSQL("insert into t values ('kept')");
		plain.setVersion(3);
		plain.close();
		String dest = dir + "secret.db";
		assertTrue(SdkDBCipherEngine.encrypt(app, "plain.db", dest, "pw"));
		// encrypt deletes the plain source file; the copy at dest opens with pw and is refused
		// with the key "".
		assertFalse(app.getDatabasePath("plain.db").exists());
		assertFalse(SdkDBCipherEngine.open(app, "secret.db", dir, ""));
		assertTrue(SdkDBCipherEngine.open(app, "secret.db", dir, "pw"));
		assertEquals("kept", SdkDBCipherEngine.query("select v from t").get(1)[0]);
		SdkDBCipherEngine.close();
	}
}
