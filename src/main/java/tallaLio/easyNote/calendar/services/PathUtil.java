/*
 * Path constants for the app's storage folders, plus static helpers for the file work around them:
 * MIME lookup by extension, writing text or streams to a path, delete, rename, copy, opening a
 * reader whose charset is picked from the file's leading bytes, and splitting names at their last
 * dot. Every method is static and keeps no state between calls. Most failures are printed and
 * swallowed, so callers learn of them only through a null, false or missing file.
 */
package tallaLio.easyNote.calendar.services;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.channels.FileChannel;

public class PathUtil {
	public static final String FOLDER_ROOT = "EasyNote";
	public static final String FOLDER_SYSTEM = "System";
	public static final String FOLDER_BAK = "bakfiles";
	public static final String FOLDER_TEMP = "tempfiles";
	public static final String FOLDER_TEXTNOTE = "Text Notes";
	public static final String FOLDER_RECORD = "Recorded Files";
	public static final String FOLDER_DOODLE = "Doodles";
	public static final String FOLDER_SKETCH = "Sketch Files";
	public static final String FOLDER_APKS = "apks";
	public static final String FOLDER_FONTS = "fontsInfo";
	public static final String FOLDER_THUMBNAIL = "thumbnail";
	public static final String CLUND_FILE = "clund_file.txt";
	/**
	 * Worked out once, when the class loads, from the external storage root, so later changes to
	 * that root are not seen here; the value ends with a slash so a folder name can be appended.
	 */
	public static final String OLD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + FOLDER_ROOT + "/";
	public static final String LOD_SKETCH_PATH = OLD_ROOT + FOLDER_SYSTEM + "/" + FOLDER_SKETCH + "/" + FOLDER_FONTS + "/";
	public static final String OLD_DOODLE_PATH = OLD_ROOT + FOLDER_SYSTEM + "/" + FOLDER_DOODLE + "/" + FOLDER_FONTS + "/";
	/**
	 * Unlike the paths above, these have no storage root and no leading or trailing slash, and
	 * they are not final, so any code can reassign them.
	 */
	public static String ITOP_FILES_PATH = FOLDER_ROOT + "/" + FOLDER_SYSTEM + "/" + FOLDER_TEMP;
	public static String XML_FILE_BAK_PATH = FOLDER_ROOT + "/" + FOLDER_SYSTEM + "/" + FOLDER_TEXTNOTE+"/"+FOLDER_BAK;	//xml备份
	
	public static String SIMPLE_NOTE_DOWNLOAD = FOLDER_ROOT + "/" + FOLDER_SYSTEM + "/" + FOLDER_APKS;
	public static String SOFT_UPDATE_TEMP_APK_NAME = "easynote_temp";

	public static String getMIMEType(File fileHandler){
		String mimeType = null;
		if(fileHandler == null)
			return mimeType;
		String fName = fileHandler.getName();
		if(TextUtils.isEmpty(fName))
			return mimeType;
		int dotPos = fName.lastIndexOf(".");
		String end = fName.substring(dotPos + 1, fName.length()).toLowerCase();

		if (TextUtils.isEmpty(end)) 
			return mimeType;

		if (end.equals("apk")) 
			mimeType = "application/vnd.android.package-archive";
		else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("wav") || end.equals("xmf") || end.equals("ogg")) 
			mimeType = "audio/*";
		else if (end.equals("3gp") || end.equals("mp4") || end.equals("wmv") || end.equals("rmvb") || end.equals("avi")) 
			mimeType = "video/*";
		else if (end.equals("jpg") || end.equals("png") || end.equals("jpeg") || end.equals("gif") || end.equals("bmp")) 
			mimeType = "image/*";
		
		return mimeType;
	}
	
	/**
	 * Creates or overwrites the file at workDir. println appends a line separator after the text.
	 * Any error, such as a missing parent folder, is only printed.
	 */
	public static void writeFileToSdcard(String fileContext, String workDir){
		try {
			File createFile = new File(workDir);
			FileOutputStream fos = new FileOutputStream(createFile);
			PrintStream printStream = new PrintStream(fos);
			printStream.println(fileContext);
			printStream.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies in 1024-byte chunks. The caller's input stream is closed here, whether or not the
	 * copy succeeds.
	 */
	public static void writeStreamFileToSdcard(InputStream is,String fileDir){
		// A null stream or path returns at once without closing the stream.
		if(is == null || fileDir == null)
			return;
		byte buffer[] = new byte[1024];
		FileOutputStream fos = null;
		try {
			File targetFile = new File(fileDir);
			fos = new FileOutputStream(targetFile);
			// read returns -1 at end of stream; each pass writes only the count bytes just read,
			// so a short last chunk leaves no stale buffer bytes in the file.
			int count = is.read(buffer);
			while (count != -1) {
				fos.write(buffer, 0, count);
				count = is.read(buffer);
			}
			is.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
				if(fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 删除文件
	 * @param sPath
	 * @return 删除成功返回true，否则返回false
	 */
	public static boolean deleteFile(String sPath){
		boolean flag = false;  
		File file = new File(sPath);
		if (file.isFile() && file.exists()) {
			flag = file.delete();
		}
		return flag;
	}
	
	/**
	 * 文件重命名
	 * @param sourcePath 原文件路径
	 * @param destPath 目标路径
	 */
	public static void renameFile(String sourcePath, String destPath) {
		if(TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath))
		{
			return;
		}
		File file = new File(sourcePath);	
		if (file.isFile() && file.exists()) {
			
			File destFile = new File(destPath);
			boolean destMade = false;
			// An existing target is left as it is; destMade records whether this call created the
			// empty target, so only that file is removed if the rename fails.
			if(!destFile.exists()){
				try {
					destMade = destFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// A failed rename keeps the source, and drops the empty target made for it.
			if(file.renameTo(destFile)){
				file.delete();
			}else if(destMade){
				destFile.delete();
			}
		}
	}
	
	/**
	 * 拷贝文件
	 * @param sourcePath 原文件路径
	 * @param destPath 目标路径
	 */
	public static void copyFile(String sourcePath, String destPath) {
		if(TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(destPath))
		{
			return;
		}
		File file = new File(sourcePath);	
		// A missing source or a directory does nothing. FileOutputStream truncates an existing
		// target, so the copy replaces its old contents.
		if (file.isFile() && file.exists()) {
			FileChannel srcChannel = null;
			FileChannel dstChannel = null;
			try {
				srcChannel =new FileInputStream(file).getChannel();
				dstChannel = new FileOutputStream(destPath).getChannel(); 
				// Transfers from position 0 for the source's full size; failures are only printed,
				// so the target may be left partly written.
				dstChannel.transferFrom(srcChannel, 0, srcChannel.size()); 
				srcChannel.close(); 
				dstChannel.close(); 
			}catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(srcChannel != null) srcChannel.close();
					if(dstChannel != null) dstChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns null if the file cannot be opened. The returned reader owns the open stream, so the
	 * caller must close it.
	 */
	public static BufferedReader getCurCharFormat(File file){
		BufferedReader bReader = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			BufferedInputStream bis = new BufferedInputStream(fis);
			// The mark lets reset rewind after the peek, so the returned reader still starts at
			// byte 0 and the marker bytes reach the decoder. If the file is under 3 bytes long,
			// the unread slots stay 0 and the GBK branch is taken.
			bis.mark(4);
			byte[] first3Bytes = new byte[3];
			bis.read(first3Bytes);
			bis.reset();
			// EF BB BF is the UTF-8 byte order mark, and FF FE and FE FF are the two UTF-16 byte
			// order marks. A file with no mark is read as GBK.
			if (first3Bytes[0] == (byte) 0xEF && first3Bytes[1] == (byte) 0xBB
					&& first3Bytes[2] == (byte) 0xBF) {// utf-8
				bReader = new BufferedReader(new InputStreamReader(bis, "utf-8"));
			} else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFE) {
				bReader = new BufferedReader(new InputStreamReader(bis,"unicode"));
			} else if (first3Bytes[0] == (byte) 0xFE && first3Bytes[1] == (byte) 0xFF) {
				bReader = new BufferedReader(new InputStreamReader(bis, "utf-16be"));
			} else if (first3Bytes[0] == (byte) 0xFF && first3Bytes[1] == (byte) 0xFF) {
				bReader = new BufferedReader(new InputStreamReader(bis, "utf-16le"));
			} else {
				bReader = new BufferedReader(new InputStreamReader(bis, "GBK"));
			}
		} catch (Exception e) {
		}
				
		return bReader;
	}

	/** 去掉文件名后缀
	 * 
	 * @param fileName 包含路径名的文件名
	 * @return 返回去掉后缀名的文件名
	 */
	public static String removeFileExt(String fileName){
		String result = null;
		if(!TextUtils.isEmpty(fileName)){
			int nIndex = fileName.lastIndexOf(".");
			if(nIndex > 0){
				result = fileName.substring(0, nIndex);
			}
		}
		
		return result;
	}
	
	/** 从文件路径中获取文件后缀名
	 * 
	 * @param filePath 文件路径
	 * @return 返回文件后缀名
	 */
	public static String getFileExtFromPath(String filePath){
		String result = null;
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			if(file.exists()){
				String fileName = file.getName();
				if(!TextUtils.isEmpty(fileName)){
					int nIndex = fileName.lastIndexOf(".");
					if(nIndex > 0){
						result = fileName.substring(nIndex + 1);
					}
				}
			}
		}
		
		return result;
	}
	
	/** 获取文件的后缀名
	 * 
	 * @param fileName 文件名
	 * @return 返回文件后缀名
	 */
	public static String getFileExt(String fileName){
		String result = null;
		if(!TextUtils.isEmpty(fileName)){
			int nIndex = fileName.lastIndexOf(".");
			if(nIndex > 0){
				result = fileName.substring(nIndex + 1);
			}
		}
		
		return result;
	}

	/**
	 * True only for MEDIA_MOUNTED; a card mounted read-only reports MEDIA_MOUNTED_READ_ONLY and
	 * gives false.
	 */
	public static boolean isSdcardValid(){
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**检查文件是否存在
	 * 
	 * @param filePath 文件路径
	 * @return 如果文件存在则返回true,否则返回false
	 */
	public static boolean isFileExist(String filePath){
		boolean result = false;
		if(TextUtils.isEmpty(filePath)){
			result = false;
		}
		else{
			File file = new File(filePath);
			result = file.exists();
		}
		
		return result;
	}
}
