/*
 * Zips files and directories by recursive descent, and unpacks a zip's files flat into the zip's
 * own folder. compress opens one ZipOutputStream and calls add for each top-level file, and add
 * recurses into directories using slash-joined entry names.
 */
package com.garralin.rescenter.base.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	/** Zips the files (directories with their content) into zipPath. */
	public static void compress(File[] files, String zipPath) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath))) {
			for (File file : files) {
				// Top-level entries use bare file names, so two inputs with the same name make
				// putNextEntry throw ZipException for a duplicate entry.
				add(out, file, file.getName());
			}
		}
	}

	private static void add(ZipOutputStream out, File file, String name) throws IOException {
		if (file.isDirectory()) {
			// The directory gets its own entry ending in "/", so empty directories are kept in the
			// archive.
			out.putNextEntry(new ZipEntry(name + "/"));
			out.closeEntry();
			File[] children = file.listFiles();
			// listFiles returns null when a directory cannot be listed; that case is treated as an
			// empty directory.
			for (File child : children == null ? new File[0] : children) {
				add(out, child, name + "/" + child.getName());
			}
			return;
		}
		out.putNextEntry(new ZipEntry(name));
		Files.copy(file.toPath(), out);
		out.closeEntry();
	}

	/** Extracts the files of the zip, without their folders, next to the zip. Names not flagged UTF-8 are read as GBK. */
	public static void uncompressWithoutFolder(File zip) throws IOException {
		try (ZipFile zipFile = new ZipFile(zip, Charset.forName("GBK"))) {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				// Keeps only the text after the last '/' or '\', so "a/b\c.txt" becomes "c.txt".
				// When neither is present, the max is -1 and the whole name stays.
				name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
				if (!entry.isDirectory() && !name.isEmpty()) {
					try (InputStream in = zipFile.getInputStream(entry)) {
						// Because of REPLACE_EXISTING, entries with the same base name from
						// different folders overwrite each other, and the later entry in the zip
						// wins.
						Files.copy(in, new File(zip.getParentFile(), name).toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
	}
}
