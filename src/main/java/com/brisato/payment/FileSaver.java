/*
 * Copies an input stream into a named file inside a folder, creating the folder when it is
 * missing, and returns the written file or null when the folder can't be made or writing fails.
 * The static dir is a default folder on external storage that ends in "/"; save is given its
 * folder as an argument.
 */
package com.brisato.payment;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 
 *         <p>
 *         将下载的支付插件保存到外部存储
 * 
 */
final class FileSaver {
	/** 插件保存目录, 以"/"结尾 */
	static String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brisato/";

	/**
	 * 将数据流写入文件, 目录不存在时创建
	 * 
	 * @return 写入的文件, null表示失败
	 */
	static File save(String dir, String name, InputStream in) {
		File folder = new File(dir);
		if (!folder.exists() && !folder.mkdirs()) {
			return null;
		}
		File file = new File(folder, name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is removed so that a failed download never leaves a truncated
			// file behind.
			file.delete();
			return null;
		}
	}
}
