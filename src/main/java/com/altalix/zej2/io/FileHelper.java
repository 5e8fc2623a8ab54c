/*
 * Static helpers for path-based file work: creating, deleting, moving and copying files, splitting
 * names out of paths, and reading and writing bytes and UTF-8 text. Reading loads a whole file
 * into one byte array through ReadFile. Writing goes through SaveFile, which creates the parent
 * directory and overwrites the file in a single write. Streams, copies and text are built on these
 * two methods. Most methods reject a null or empty path by returning null, false, -1 or an empty
 * string, and most errors are printed rather than thrown.
 */
package com.altalix.zej2.io;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import org.apache.http.util.EncodingUtils;

public final class FileHelper {
	/* ************************** File manager */
	public static File CreateFile(String strPath){
		if (strPath == null || strPath.isEmpty()) {
            return null;
        }
		String strParentDir = DirectoryHelper.GetParentDir(strPath);
		DirectoryHelper.CreateDir(strParentDir);
		// Only the parent directory is created here. The returned File is not created on disk
		// until something writes to it.
		File file = new File(strPath);
		return file;		
	}
    public static void DeleteFile(String strPath, Boolean bDeleteOnExit) {
        if (strPath == null || strPath.isEmpty()) {
            return;
        }

        File file = new File(strPath);
        if (file.exists())
        {
            // deleteOnExit postpones removal until the JVM exits normally. The other branch
            // deletes at once.
            if (bDeleteOnExit) {
            	file.deleteOnExit();
            }
            else
            {
                file.delete();
            }
        }
    }

    // 移动文件到另外一个目录
    public static void MoveFile(String src, String dst) {
        if (src == null || src.isEmpty() || dst == null || dst.isEmpty()) {
            return;
        }

        File oldFile = new File(src);
        File newFile = new File(dst);
        // A missing source makes the move a no-op. The destination's parent directory is not
        // created here.
        if (oldFile.exists())
        {
        	oldFile.renameTo(newFile);
        }
    }

    public static boolean CopyFile(String src, String dst) {
    	if (src == null || src.isEmpty() || dst == null || dst.isEmpty()) {
            return false;
        }
    	boolean bSuccess = false;
    	// The result comes from SaveStreamFile, which reads the whole source into memory and
    	// writes it through SaveFile. Any exception, including a missing source, leaves the result
    	// false.
    	try {
			FileInputStream is = new FileInputStream(src);
			try {
				bSuccess = SaveStreamFile(is, dst);
			} finally {
				// The inner finally closes the input even when saving throws.
				is.close();
			}
    	} catch (Exception ex){
			
		}
		
		return bSuccess;
	}
    
    //判断文件是否存在
    public static Boolean IsFileExit(String strPath) {
        if (strPath == null || strPath.isEmpty()) {
            return false;
        }

        File file = new File(strPath);
        return file.exists();
    }

    public static long GetFileLength(String strPath) {
        if (strPath == null || strPath.isEmpty()) {
            return -1;
        }

        File file = new File(strPath);
        // File.length returns 0 for a file that does not exist, so -1 comes only from a null or
        // empty path.
        return file.length();
    }
    
    //从路径中获取文件名
    public static String GetFileName(String filePath) {
        if (filePath != null && filePath.isEmpty() == false) {
            // Backslashes become slashes so Windows-style paths split the same way. With no
            // separator, lastIndexOf returns -1 and the whole string is returned; for example,
            // a\b.txt gives b.txt.
            filePath = filePath.replace('\\', '/');
            int iIndex = filePath.lastIndexOf("/");
            String strFileName = filePath.substring(iIndex + 1);
            return strFileName;
        }

        return "";
    }
    
    
    //从路径中获取没有文件后缀的文件名
    public static String GetFileNameWithoutExtention(String filePath) {
    	if (filePath != null && filePath.isEmpty() == false) {
    		filePath = filePath.replace('\\', '/');
    		int iIndex1 = filePath.lastIndexOf("/");
    		int iIndex2 = filePath.lastIndexOf(".");
    		// A dot at or before the last slash belongs to a directory, so the end index falls
    		// back to the full length. For example, /x.d/file gives file, while /x/file.tar.gz
    		// gives file.tar because only the last dot counts.
    		if (iIndex2 <= iIndex1) {
    			iIndex2 = filePath.length();
    		}
            String strFileName = filePath.substring(iIndex1 + 1,iIndex2);
            return strFileName;
        }

        return "";
	}
    
    
    // 从路径中获取文件存储后缀
    public static String GetFileExtention(String filePath) {
        if (filePath != null && filePath.isEmpty() == false) {
            filePath = filePath.replace('\\', '/');
            int iIndex = filePath.lastIndexOf(".");
            if (iIndex < 0) {
                return "";
            }
            // The result keeps the leading dot, so a/b.txt gives .txt.
            String strFileName = filePath.substring(iIndex);
            return strFileName;
        }

        return "";
    }

    public static Boolean SaveFile(byte[] fileData, String strPath) {
        if (strPath == null || strPath.isEmpty()) {
            return false;
        }
        String dir = DirectoryHelper.GetParentDir(strPath);
        DirectoryHelper.CreateDir(dir);
        String fn = GetFileName(strPath);
        File file = new File(dir, fn);
        
        // A failed createNewFile is only printed. The FileOutputStream below still tries to open
        // the file, and a failure there returns false.
        if(!file.exists()){
        	try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        try {
        	 // FileOutputStream without append truncates an existing file, so its old contents are
        	 // replaced by fileData.
        	 FileOutputStream outStream = new FileOutputStream(file);
        	 try {
        		 outStream.write(fileData);
        		 outStream.flush();
        	 } finally {
        		 outStream.close();
        	 }
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
        
        return true;
    }

    public static byte[] ReadFile(String strPath){
        if (strPath == null || strPath.isEmpty()) {
            return null;
        }
        
        File file = new File(strPath);
        if(!file.exists()){
        	return null;
        }
        
        byte[] buffer = null;
        try {
        	FileInputStream inputStream = new FileInputStream(file);
        	try {
        		// The buffer is sized by available() on the freshly opened stream. readFully
        		// either fills it completely or throws, and a throw makes the method return null.
        		buffer = new byte[inputStream.available()];
        		new DataInputStream(inputStream).readFully(buffer);
        	} finally {
        		inputStream.close();
        	}
        } catch (Exception e) {
            buffer = null;
            e.printStackTrace();
        }

        return buffer;
    }
    
	public static Boolean SaveStreamFile(InputStream is, String strPath) throws IOException {
		if (strPath == null || strPath.isEmpty()) {
            return false;
        }
		 // The bytes are read into one array sized by available() before SaveFile writes them. A
		 // read IOException reaches the caller, whereas failures inside SaveFile return false.
		 byte[] buffer = new byte[is.available()];
		 new DataInputStream(is).readFully(buffer);
		return SaveFile(buffer, strPath);
	}
	
	public static InputStream ReadStreamFile(String strPath) {
		if (strPath == null || strPath.isEmpty()) {
            return null;
        }
		byte[] buffer = ReadFile(strPath);
		if (buffer == null) {
			return null;
		}
		return new ByteArrayInputStream(buffer);
	}
	//////////////////////////////////////////////////////////////////
	// 文本文件存取
	//////////////////////////////////////////////////////////////////
	public static Boolean SaveTextFile(String txt, String strPath){
		// Null or empty text returns false without touching the file, so this method cannot write
		// an empty file.
		if (txt == null || txt.isEmpty()) {
            return false;
        }
		if (strPath == null || strPath.isEmpty()) {
            return false;
        }		
		byte[] buffer = txt.getBytes(Charset.forName("utf-8"));
		return SaveFile(buffer, strPath);
	}

	// Appends a line to the text file
	public static void SaveTextFile2(String msg, String Path) {
		BufferedWriter bw = null;
		try{
			// Opening with append set to true adds to the end of the file instead of replacing it,
			// and creates the file if it is missing. Each message ends with CR LF. The writer uses
			// the platform default charset, not UTF-8.
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Path, true)));
			bw.write(msg + "\r\n");
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			// Closing the writer flushes its buffer, so the line reaches the file only at this
			// point.
			try{
				if (bw != null) {
					bw.close();
				}
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}
	
	// 读取文本文件内容
	public static String ReadTextFile(String strPath){
		if (strPath == null || strPath.isEmpty()) {
            return null;
        }
		
		byte[] buffer = ReadFile(strPath);
		// A missing or unreadable file gives an empty string, while a null or empty path gives
		// null.
		if(buffer==null){
			return "";
		}
		
		// The charset name is passed as a string, so the bytes are decoded as UTF-8.
		return EncodingUtils.getString(buffer, Charset.forName("utf-8").toString());
	}
}
