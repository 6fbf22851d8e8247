/*
 * Reads and writes files relative to the external storage root, which the constructor captures
 * once. DownloadHelper.downFile uses write2SDCARDFromInputStream, which creates the folder and the
 * file before copying the stream into it. writeFileSdcard and readFileSdcard print and swallow
 * errors, while the stream copy rethrows them.
 */
package net;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

	private String SDCARD = null;

	public FileUtils() {
		// Ends with a slash, so callers pass names relative to the storage root.
		SDCARD = Environment.getExternalStorageDirectory() + "/";
	}

	/*
	 * 创建文件夹
	 */
	public File createSDDir(String dir) {
		File fileDir = new File(SDCARD + dir);
		// mkdir makes only the last level of the path; the File is returned either way.
		fileDir.mkdir();
		return fileDir;
	}

	public String GetSDDir() {
		return SDCARD;
	}

	/*
	 * 创建文件
	 */
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDCARD + fileName);
		file.createNewFile();
		return file;
	}

	/*
	 * 删除文件
	 */
	public void deleteFile(String fileName) {
		// Unlike the other methods, the name here is a full path, not one under the storage root.
		File file = new File(fileName);
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
			}
		}
	}

	/**
	 * 判断文件是否存在
	 * */
	public boolean existSDFile(String fileName) {
		File file = new File(SDCARD + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SDCARD中
	 * */
	public File write2SDCARDFromInputStream(String path, String fileName,
			InputStream input) throws Exception {
		File file = null;
		OutputStream output = null;
		try {
			createSDDir(path);
			// path and fileName are joined directly, so path needs its own trailing slash: "dl/"
			// and "a.bin" give root/dl/a.bin.
			file = createSDFile(path + fileName);
			//defines a file stream with the path supplied
			output = new FileOutputStream(file);
			byte buffer[] = new byte[4 * 1024];
			int temp;
			// loop to read in from  the input and write out to the FileOutputStream
			while ((temp = input.read(buffer)) != -1) {
				output.write(buffer, 0, temp);
			}
			// flush the FileOuputStream to the file
			output.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (output != null)
					output.close();
				// The caller's input stream is closed here too, even on success.
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return file;
	}

	/**
	 * 将数据保存到文件写入SD卡
	 */
	public void writeFileSdcard(String fileName, String message) {
		try {
			FileOutputStream fout = new FileOutputStream(SDCARD + fileName);
			byte[] bytes = message.getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取文件中的数据SD卡
	 */
	public String readFileSdcard(String fileName) {
		// Reads as many bytes as available() reports in one call and decodes them as UTF-8; on any
		// error it returns empty text.
		String res = "";
		try {
			FileInputStream fin = new FileInputStream(SDCARD + fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
