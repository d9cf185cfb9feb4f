/*
 * Static file helpers for configuration and update files. They read and write single keys in
 * properties files, create files and parent directories, list and delete trees with name
 * exclusions, rename, unzip, hash with SHA-1 and copy streams. checkDirExists creates every
 * directory up to the last '/' of a path, so rename and unZip pass file paths to have their
 * parents made. getProperty, setProperty, checkFileExists and unZip log IOExceptions instead of
 * throwing them, while SHA1 and copyFile propagate them.
 */
package com.solrolin.netgame.unity.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.zeroturnaround.zip.commons.IOUtils;

public class FileUtil {

	/**
	 * Creates an empty file if none exists, so a missing file or key returns null.
	 */
	public static String getProperty(String file,String key){
		checkFileExists(file, true);
		Properties p = new Properties();
		InputStream in;
		try {
			in = new FileInputStream(file);
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p.getProperty(key);
	}

	/**
	 * Read-modify-write: all existing properties are loaded, one is set, and the whole set is
	 * rewritten with a timestamp comment.
	 */
	public static void setProperty(String file,String key,String value){
		checkFileExists(file, true);
		Properties p = new Properties();
		InputStream in;
		try {
			in = new FileInputStream(file);
			p.load(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		p.setProperty(key, value);
		try {
			OutputStream fos = new FileOutputStream(file);
			SimpleDateFormat df  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			p.store(fos ,"update at "+df.format(new Date()));
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false even after creating the file, so the result tells whether it existed
	 * beforehand.
	 */
	public static boolean checkFileExists(String file, boolean mkfileAuto) {
		File f = new File(file);
		if(f.exists()){
			return true;
		}else{
			if(mkfileAuto){
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	}

	/**
	 * 检查文件夹是否存在
	 * @param path
	 */
	public static boolean checkDirExists(String path, boolean mkdirAuto) {
		// Returns whether the path existed before the call, never true for directories it just
		// created.
		boolean result=false;
		File f = new File(path);
		if(f.exists()){
			result=true;
		}else{
			if(mkdirAuto){
				String temp=path;
				// Splits on '/', and the last segment counts as a file name and is not created.
				// "/a/b/c.txt" gives ["", "a", "b"] and creates "/", "/a/", "/a/b/". A path with
				// no '/' creates nothing.
				if(temp.lastIndexOf("/")!=-1){
					String[] strs = temp.substring(0, temp.lastIndexOf("/")).split("/");
					String dirtemp="";
					for(String s:strs){
						dirtemp+=s+File.separator;
						File dir = new File(dirtemp);
						if(!dir.exists()){
							dir.mkdir();
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 遍历指定文件夹下的所有文件，并存入指定List
	 * @param path
	 * @param list
	 * @param isAbsolute 是否记录绝对路径
	 */
	public static void listFile(String pathroot,String path, ArrayList<String> list,boolean isAbsolute) {
		File f = new File(path);
		// Only files are added to the list; directories are recursed into, and a null listing is
		// skipped.
		if(f.isFile()){
			if(isAbsolute){
				list.add(f.getPath());
			}else{
				// replace removes every occurrence of pathroot: root "/r/" and path "/r/x/y" give
				// "x/y".
				list.add(f.getPath().replace(pathroot, ""));
			}
		}else{
			File[] ff = f.listFiles();
			if(ff!=null){
				for(File fff:ff){
					listFile(pathroot,fff.getPath(),list,isAbsolute);
				}
			}
		}
	}

	/**
	 * 删除路径下文件或文件夹
	 * @param path
	 * @param delself
	 * @param exceptionFile 指定文件不删除
	 * @param exceptionDir 指定文件夹不删除
	 */
	public static void delFile(String path,boolean delself,String[] exceptionFile,String[] exceptionDir) {
		File f = new File(path);
		if(f.exists()){
			if(f.isFile()){
				boolean canDel=true;
				if(exceptionFile!=null){
					for(String exc:exceptionFile){
						// Exclusion is a substring match on the name, so "log" also protects
						// "catalog.txt".
						if(f.getName().indexOf(exc)!=-1){
							canDel=false;
							break;
						}
					}
				}
				if(canDel)f.delete();
			}else if(f.isDirectory()){
				boolean canDel=true;
				if(exceptionDir!=null){
					for(String exc:exceptionDir){
						// An excluded directory keeps its whole subtree.
						if(f.getName().indexOf(exc.replace(File.separator, ""))!=-1){
							canDel=false;
							break;
						}
					}
				}
				if(canDel){
					File[] ff = f.listFiles();
					if(ff!=null){
						for(File fff:ff){
							// Children are always removed with delself true; delself only decides
							// the top directory.
							delFile(fff.getPath(), true, exceptionFile, exceptionDir);
						}
					}
					if(delself)f.delete();
				}
			}
		}
	}

	/**
	 * 重命名文件
	 * @param old
	 * @param n
	 */
	public static void rename(String old,String n) {
		File s = new File(old);
		if(s.exists()){
			// Creates the parent directories of the new path first.
			checkDirExists(n, true);
			s.renameTo(new File(n));
		}
	}

	/**
	 * 解压
	 * @param src
	 * @param dst
	 * @return
	 */
	public static String unZip(String src, String dst) {
		// Returns null on success, or an error message.
		String result=null;
		if(!checkFileExists(src, false)){
			result="Zip file not found!";
		}else{
			try (ZipFile zip = new ZipFile(src)) {
				int fileCount = zip.size();
				Enumeration<? extends ZipEntry> en = zip.entries();
				int index=1;
				while(en.hasMoreElements()){
					ZipEntry e = en.nextElement();
					// With dst "/a/out", the separator added in the check below keeps an entry
					// resolving to "/a/outx/f" from passing as inside dst.
					File o = new File(dst,e.getName());
					// skip entries that would be written outside the target directory
					if(!o.getCanonicalPath().startsWith(new File(dst).getCanonicalPath()+File.separator)){
						continue;
					}
					if(e.isDirectory()){
						// The trailing separator makes checkDirExists create the directory itself,
						// not just its parents.
						checkDirExists(o.getPath()+File.separator, true);
						continue;
					}else{
						checkDirExists(o.getPath(), true);
					}
					InputStream in = zip.getInputStream(e);
					OutputStream out = new FileOutputStream(o);
					IOUtils.copy(in, out);
					// fileCount includes directory entries and skipped entries, so index can
					// finish below it.
					System.out.println(""+index+"/"+fileCount+" - "+ e.getName());
					index++;
					IOUtils.closeQuietly(in);
					IOUtils.closeQuietly(out);
				}
			}catch(IOException e){
				e.printStackTrace();
				result=e.toString();
			}
		}
		return result;
	}

	/**
	 * 计算SHA1 
	 * @param path
	 * @return
	 * @throws IOException
	 * @throws OutOfMemoryError
	 */
	public static String SHA1(String path) throws IOException, OutOfMemoryError {
		// Returns null when the file is absent, otherwise 40 uppercase hex characters. The file is
		// read in 3 MB chunks.
		String result=null;
		File file = new File(path);
		if(file.exists()){
			FileInputStream fis = new FileInputStream(file);
			try {
				MessageDigest messagedigest = MessageDigest.getInstance("SHA-1");
				byte[] buffer=new byte[3*1024*1024];
				int len;
				while((len=fis.read(buffer))>0){
					messagedigest.update(buffer, 0, len);
				}
				result=byte2hex(messagedigest.digest()).toUpperCase(Locale.getDefault());
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				throw e;
			} finally {
				fis.close();
			}
		}
		return result;
	}

	private static String byte2hex(byte[] b) {
		StringBuffer hs = new StringBuffer(b.length);
		String stmp = "";
		int len = b.length;
		for (int n = 0; n < len; n++) {
			// Masking with 0xFF avoids sign extension: byte -1 gives "ff", and 10 gives "a", which
			// is padded to "0a".
			stmp = Integer.toHexString(b[n] & 0xFF);
			if (stmp.length() == 1) {
				hs = hs.append("0").append(stmp);
			} else {
				hs = hs.append(stmp);
			}
		}
		return String.valueOf(hs);
	}

	/**
	 * 拷贝文件
	 * @param dst
	 * @param target
	 * @throws IOException
	 */
	public static void copyFile(String dst, String target) throws IOException {
		// Does nothing when the source is missing; copies with a 1 MB buffer unit.
		File f = new File(dst);
		if(f.exists()){
			copyFile(new FileInputStream(f), target,1);
		}
	}

	/**
	 * 
	 * @param input
	 * @param target
	 * @param bufUnitMB 缓存单元，MB
	 * @throws IOException
	 */
	public static void copyFile(InputStream input, String target, int bufUnitMB) throws IOException {
		FileOutputStream out;
		try {
			out = new FileOutputStream(target);
		} catch (IOException e) {
			// Input is closed even when the target cannot be opened.
			input.close();
			throw e;
		}
		try {
			// Streams larger than bufUnitMB megabytes are copied in chunks of that size. Otherwise
			// one buffer sized by available() is used, so with bufUnitMB 1 a 500 KB stream takes a
			// single read.
			if(input.available()>1024*1024*bufUnitMB){
				byte[] buffer=new byte[1024*1024*bufUnitMB];
				int len;
				while((len=input.read(buffer))>0){
					out.write(buffer, 0, len);
				}
			}else{
				byte[] buffer=new byte[input.available()];
				input.read(buffer);
				out.write(buffer, 0, buffer.length);
			}
		} finally {
			out.flush();
			input.close();
			out.close();
		}
	}
}
