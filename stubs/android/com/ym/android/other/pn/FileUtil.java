// Stand-in (stubs/android) for an outside SDK that can't be had here; the class comment says which part.
package com.ym.android.other.pn;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/*
 * Stand-in for the file helper of the outside VIN SDK, which can't be had: writes the bytes to
 * the file for real, making its folder.
 */
public class FileUtil {

	public static void saveByteImage(byte[] data, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
