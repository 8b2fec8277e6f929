/*
 * Saves an input stream as a file in a folder of the external storage and returns the new File.
 */
package com.brirovio.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Copies the stream into path/fileName on the external storage, making the folder path if it
	 * is missing, and closes the stream.
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		// mkdirs gives false rather than throwing when the folder exists or can't be made; a
		// folder that can't be made then fails at FileOutputStream.
		dir.mkdirs();
		File file = new File(dir, fileName);
		// Any file of the same name is overwritten.
		OutputStream output = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[4096];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
		} finally {
			output.close();
			input.close();
		}
		return file;
	}
}
