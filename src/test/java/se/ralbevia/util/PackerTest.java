/*
 * Runs Packer.main on a directory and checks the archive it writes, then checks how bad arguments
 * are handled. The archive is parsed as a header followed by the file data. The header holds two
 * shorts, then for each entry a UTF name, an int offset and an int length. Packer's console output
 * is captured through run, which swaps System.out for a buffer.
 */
package se.ralbevia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PackerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void packsFilesOfDirectoryAndSkipsSubdirectories() throws Exception {
		File dir = tmp.newFolder("in");
		Map<String, byte[]> contents = new HashMap<>();
		contents.put("a.txt", "0123456789".getBytes());
		contents.put("b.bin", new byte[] { 1, 2, 3, 4, (byte) 200 });
		for (Map.Entry<String, byte[]> e : contents.entrySet()) {
			Files.write(new File(dir, e.getKey()).toPath(), e.getValue());
		}
		File sub = new File(dir, "sub");
		sub.mkdir();
		Files.write(new File(sub, "c.txt").toPath(), "inner".getBytes());
		File out = new File(tmp.getRoot(), "out.pak");

		Packer.main(new String[] { dir.getPath(), out.getPath() });

		byte[] packed = Files.readAllBytes(out.toPath());
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(packed));
		// The first short is where file data begins, counted from the start of the output. The
		// second is the entry count, 2 because the subdirectory and its c.txt are not packed.
		int start = in.readShort();
		assertEquals(2, in.readShort());
		int total = 0;
		Set<String> seen = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			String name = in.readUTF();
			int offset = in.readInt();
			int length = in.readInt();
			// Offsets are relative to start and run on in header order. With a.txt (10 bytes)
			// first, the offsets are 0 and 10; with b.bin (5 bytes) first, they are 0 and 5.
			assertEquals(total, offset);
			byte[] expected = contents.get(name);
			assertEquals(expected.length, length);
			byte[] actual = new byte[length];
			System.arraycopy(packed, start + offset, actual, 0, length);
			assertArrayEquals(expected, actual);
			seen.add(name);
			total += length;
		}
		assertEquals(contents.keySet(), seen);
		// Bytes consumed after both entries must equal start, so the header ends exactly where
		// data begins.
		assertEquals(packed.length - in.available(), start);
		// Nothing follows the data: start plus the 15 data bytes is the whole output.
		assertEquals(start + total, packed.length);
	}

	@Test
	public void badArgumentsWriteNothing() throws Exception {
		File out = new File(tmp.getRoot(), "out.pak");
		File plain = tmp.newFile("plain.txt");
		// One argument and three arguments both produce the usage message.
		assertTrue(run(plain.getPath()).contains("Usage: Packer <dir> <output file>"));
		assertTrue(run(plain.getPath(), out.getPath(), "extra").contains("Usage"));
		assertFalse(out.exists());
		// A regular file given as the directory is reported, and no output file is created.
		assertTrue(run(plain.getPath(), out.getPath()).contains("Wrong argument: " + plain.getPath()));
		assertFalse(out.exists());
	}

	private static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The finally block restores System.out even if main throws.
		System.setOut(new PrintStream(buf));
		try {
			Packer.main(args);
		} finally {
			System.setOut(old);
		}
		return buf.toString();
	}
}
