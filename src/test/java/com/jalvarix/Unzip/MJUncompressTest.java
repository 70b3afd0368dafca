/*
 * Tests MJUncompress against a small zip built in the constructor, with the test itself as the
 * callback so progress, success and failure messages pile up in one log string that each test
 * checks.
 */
package com.jalvarix.Unzip;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.util.zip.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MJUncompressTest implements UncompressCallback {
	/**
	 * JUnit makes a new instance for every test, so each test gets its own temp directory and a
	 * fresh p.zip.
	 */
	String dir = Files.createTempDirectory("t") + "/", pkg = dir + "p.zip", log = "";
	MJUncompress unzip = new MJUncompress();
	boolean cancel;

	public MJUncompressTest() throws IOException {
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(pkg));
		z.putNextEntry(new ZipEntry("a.apk"));
		z.write("abc".getBytes());
		z.putNextEntry(new ZipEntry("d/x.obb"));
		z.write("de".getBytes());
		z.close();
	}

	public void UncompressOk() { log += "ok"; }
	public void UncompressFailed(String description) { log += description; }
	/**
	 * Cancelling from inside the progress callback is what makes the cancel test stop after the
	 * first entry.
	 */
	public void UncompressingProgress(int curoffset, int fullsize) { log += curoffset + "/" + fullsize + " "; if (cancel) unzip.UncompressCancel(); }

	@Test public void unpacks() throws IOException {
		unzip.UncompressStart(pkg, "game", dir + "apk", dir + "obb", true, this);
		// Progress counts bytes written so far against the 5 total, so the expected log is 3/5
		// after a.apk and 5/5 after x.obb.
		assertEquals("3/5 5/5 ok", log);
		assertEquals("abc", Files.readString(Path.of(dir + "apk/game.apk")));
		assertEquals("de", Files.readString(Path.of(dir + "obb/x.obb")));
		assertFalse(new File(pkg).exists());
	}

	@Test public void cancels() {
		cancel = true;
		unzip.UncompressStart(pkg, "game", dir, dir, true, this);
		assertEquals("3/5 cancelled", log);
		assertTrue(new File(pkg).exists());
	}

	@Test public void movesFile() {
		assertEquals(0, unzip.moveFile(pkg, dir + "q"));
		// The first move already took pkg away, so moving it again returns -1.
		assertEquals(-1, unzip.moveFile(pkg, dir + "q"));
	}
}
