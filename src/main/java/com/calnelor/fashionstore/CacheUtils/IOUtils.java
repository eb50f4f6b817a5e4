/*
 * Writes any Serializable to a file and reads it back with Java object streams. Both methods log
 * failures instead of throwing them, so callers learn of a failure only when a read returns null.
 */
package com.calnelor.fashionstore.CacheUtils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 本类提供了序列化和反序列化的系列方法
 */
public class IOUtils {

	private static final String TAG = "IOUtils";

	/**
	 * 序列化
	 * 
	 * @param seria
	 *            需要序列化的对象
	 * @param seriaFile
	 *            序列化到文件
	 */
	public static void serialization(Serializable seria, File seriaFile) {
		// Null arguments return silently, and no file is touched.
		if (seria == null || seriaFile == null)
			return;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			// Missing parent directories and the file itself are created first. FileOutputStream
			// then replaces any content the file already has.
			if (!seriaFile.getParentFile().exists()) {
				seriaFile.getParentFile().mkdirs();
			}
			if (!seriaFile.exists()) {
				seriaFile.createNewFile();
			}
			fos = new FileOutputStream(seriaFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(seria);
		} catch (FileNotFoundException fnfe) {
			Log.e(TAG, "序列化时文件不存在：" + fnfe.getMessage());
		} catch (IOException ioe) {
			Log.e(TAG, "序列化时发生异常" + ioe.getMessage());
		} finally {
			try {
				// The object stream is closed before the file stream it wraps. A close failure is
				// only logged.
				if (oos != null)
					oos.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				Log.e(TAG, "序列化关闭流发生异常");
			}
		}
	}

	/**
	 * 反序列化
	 * 
	 * @param seria
	 *            不为空时才进行反序列化
	 * @param seriaFile
	 *            从该文件反序列化
	 */
	public static Serializable deserialization(Serializable seria, File seriaFile) {
		Serializable seriaTurn = null;

		// seria is only checked for null and is never read. A missing file or a directory also
		// gives null.
		if (seria == null || seriaFile == null || !seriaFile.exists() || seriaFile.isDirectory())
			return null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = new FileInputStream(seriaFile);
			ois = new ObjectInputStream(fis);
			// readObject needs the stored object's class to be loadable, otherwise
			// ClassNotFoundException is logged.
			seriaTurn = (Serializable) ois.readObject();
		} catch (FileNotFoundException fnfe) {
			Log.e(TAG, "反序列化时文件不存在：" + fnfe.getMessage());
		} catch (ClassNotFoundException cnfe) {
			Log.e(TAG, "反序列化时发生异常" + cnfe.getMessage());
		} catch (IOException ioe) {
			Log.e(TAG, "反序列化时发生异常" + ioe.getMessage());
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			} catch (IOException ioe) {
				Log.e(TAG, "序列化关闭流发生异常");
			}
		}

		// Stays null after any caught exception.
		return seriaTurn;
	}

}
