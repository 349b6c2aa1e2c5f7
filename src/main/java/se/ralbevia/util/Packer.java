/*
 * Packs the regular files directly inside one directory into a single output file made of a
 * header, an entry table and the files' bytes back to back. main walks the same listFiles array
 * twice, first building the table in memory, then writing header, table and contents in matching
 * order. Subdirectories are skipped in both passes.
 */
package se.ralbevia.util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Packer {
	public Packer() {
	}

	public static void main(String[] argv) {
		if (argv.length != 2) {
			System.out.println("Wrong number of arguments.");
			System.out.println("Usage: Packer <dir> <output file>");
		} else {
			try {
				File input = new File(argv[0]);

				if (!input.isDirectory()) {
					System.out.println("Wrong argument: " + argv[0]);
					System.out.println("Argument should be a directory.");
				} else {
					File[] files = input.listFiles();
					FileOutputStream out = new FileOutputStream(new File(argv[1]));

					ByteArrayOutputStream mem = new ByteArrayOutputStream();
					DataOutputStream data = new DataOutputStream(mem);

					// pos is an offset into the content section, not the whole file; files of 10
					// and 5 bytes get offsets 0 and 10.
					int pos = 0;
					int num = 0;
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							String name = files[i].getName();

							System.out.println("name " + name);

							data.writeUTF(name);
							data.writeInt(pos);
							data.writeInt((int) files[i].length());

							pos += files[i].length();

							num++;
						}
					}

					// The table must be complete first, because its byte length goes into the
					// header.
					byte[] table = mem.toByteArray();
					if (table.length + 4 > 0xFFFF) {
						throw new IOException("Entry table too large for the header's short: " + table.length + " bytes");
					}
					data = new DataOutputStream(new BufferedOutputStream(out));

					// header: size of table plus the two shorts, then file count
					data.writeShort(table.length + 4);
					data.writeShort(num);
					data.write(table);

					// Same order and filter as the table loop, so each file's bytes land at its
					// recorded offset.
					for (int i = 0; i < files.length; i++) {
						if (files[i].isFile()) {
							System.out.println("packing " + files[i].getName());
							FileInputStream in = new FileInputStream(files[i]);

							int b = -1;
							while ((b = in.read()) != -1) {
								data.writeByte(b);
							}

							in.close();
						} else if (files[i].isDirectory()) {
							System.out.println("skipping " + files[i].getName());
						}
					}

					data.flush();
					data.close();

					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
