package com.pelvaren.sdk.api.tools;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件操作类
 */
public class FileTools {

	/**
	 * 检测sd卡是否存在
	 * 
	 * @return true 代是存在
	 */
	public static boolean CheckSdCardState() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹路径
	 */
	public static void DelAllFile(String path) {
		DelAllFile(path, false);
	}

	/**
	 * 删除指定文件夹下所有文件
	 * 
	 * @param path
	 *            文件夹路径
	 * @param delDir
	 *            是否删除文件夹
	 */
	public static void DelAllFile(String path, boolean delDir) {
		// A null or empty path gives null here, and the method then does nothing.
		File target = GetFileObject(path);
		if (target != null) {
			// listFiles returns null for a non-directory or an I/O error, so nothing inside is
			// removed in that case.
			File[] tmp = target.listFiles();
			if (tmp != null) {
				for (int i = 0; i < tmp.length; i++) {
					try {
						if (tmp[i].isFile()) {
							tmp[i].delete();
						}
					} catch (SecurityException e) {
					}
					if (tmp[i].isDirectory()) {
						// Subfolders are removed too when delDir is true, else only emptied.
						DelAllFile(tmp[i].getPath(), delDir);
					}
				}
			}
			if (delDir) {
				try {
					target.delete();
				} catch (SecurityException e) {
				}
			}
		}
	}

	/**
	 * 获取文件或者文件夹
	 * 
	 * @param pathName
	 *            路径
	 * @return
	 */
	public static File GetFileObject(String pathName) {
		File tmp = null;
		// Null or "" yields null; every caller must check for it.
		if (pathName != null && !pathName.equals("")) {
			tmp = new File(pathName);
		}
		return tmp;
	}

	/**
	 * 清理webview缓存数据库
	 * 
	 * @param context
	 *            上下文
	 */
	public static void RemoveWebViewCacheDataBase(Context context) {
		try {
			context.deleteDatabase("webview.db");
			context.deleteDatabase("webviewCache.db");
		} catch (Exception e) {
		}
	}

	/**
	 * 修改指定的文件或者目录的权限
	 * 
	 * @param permission
	 *            权限值
	 * @param path
	 *            文件或者目录的全路径
	 */
	public static void chmod(String permission, String path) {
		try {
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(new String[] { "chmod", permission, path });
			process.waitFor();
			process.destroy();
		} catch (IOException e) {
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param filePath
	 *            文件全路径
	 * @return true代表成功
	 */
	public static boolean delFile(String filePath) {
		boolean result = false;
		try {
			File target = GetFileObject(filePath);
			if (target != null) {
				if (target.isFile()) {
					result = target.delete();
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 删除文件夹里面所有内容
	 * 
	 * @param folderPath
	 *            文件夹路径（末尾不带分隔符） 注意:不要以 / 或者 \ 结尾
	 * @param includeSelf
	 *            是否删除自身
	 */
	public static void delFolder(String folderPath, boolean includeSelf) {
		try {
			DelAllFile(folderPath, includeSelf);
		} catch (Exception e) {
		}
	}

	/**
	 * 检查文件或者文件夹是否存在
	 * 
	 * @param path
	 *            文件或者文件夹的路径
	 * @param file
	 *            true：操作对象类型是：文件,false：文件夹
	 * @return true代表存在
	 */
	public static boolean exists(String path, boolean file) {
		boolean result = false;
		if (file) {
			result = getFile(path) != null;
		} else {
			result = getDirectory(path) != null;
		}
		return result;
	}

	/**
	 * 判断文件是否存在
	 * 
	 * @param path
	 *            文件绝对路径
	 * @return true代表存在
	 */
	public static boolean fileExists(String path) {
		return exists(path, true);
	}

	/**
	 * 获取文件夹对象
	 * 
	 * @param path
	 *            文件夹绝对路径
	 * @return 文件夹对象
	 */
	public static File getDirectory(String path) {
		File target = null;
		File tmp = FileTools.GetFileObject(path);
		if (tmp != null) {
			if (tmp.exists() && tmp.isDirectory()) {
				target = tmp;
			}
		}
		return target;
	}

	/**
	 * 获取文件对象
	 * 
	 * @param path
	 *            文件绝对路径
	 * @return 文件对象
	 */
	public static File getFile(String path) {
		File target = null;
		File tmp = FileTools.GetFileObject(path);
		if (tmp != null) {
			if (tmp.exists() && tmp.isFile()) {
				target = tmp;
			}
		}
		return target;
	}

	/**
	 * SD卡根目录
	 * 
	 * @return
	 */
	public static File getSdCardStorageDirectory() {
		File result = null;
		if (CheckSdCardState()) {
			result = Environment.getExternalStorageDirectory();
		}
		return result;
	}

	/**
	 * 新建文件夹
	 * 
	 * @param mkDirPath
	 *            文件夹全路径
	 * @return true 代表成功
	 */
	public static boolean mkDir(String mkDirPath) {
		File file = GetFileObject(mkDirPath);
		// A null or empty path throws NullPointerException here. mkdir creates only the last
		// level, so the parent must already exist.
		return file.exists() && file.isDirectory() ? true : file.mkdir();
	}

	/**
	 * 移动文件
	 * 
	 * @param sourcePath
	 *            原始文件绝对路径
	 * @param targetPath
	 *            移动到的文件路径
	 * @return true代表移动成功
	 */
	public static boolean moveFile(String sourcePath, String targetPath) {
		return moveFileStream(sourcePath, targetPath, true);
	}

	/**
	 * 移动文件到指定目录
	 * 
	 * @param filePath
	 *            原始文件路径
	 * @param toPath
	 *            文件要移动到的目录
	 * @param fileName
	 *            文件名称（包含扩展名）
	 * @return true代表移动成功
	 */
	public static boolean moveFile(String filePath, String toPath,
			String fileName) {
		boolean result = false;
		File sourceFile = getFile(filePath);
		if (sourceFile != null) {
			File tmp = new File(toPath);
			// Creates the whole target directory chain when it is missing.
			if (!tmp.isFile() && !tmp.exists()) {
				tmp.mkdirs();
			}
			File targetFile = new File(toPath, fileName);
			if (sourceFile.renameTo(targetFile) && targetFile.isFile() && targetFile.exists()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 移动文件
	 * 
	 * @param sourcePath
	 *            原始文件绝对路径
	 * @param targetPath
	 *            移动到的文件路径
	 * @param delOldFile
	 *            复制后是否删除原文件
	 * @return true代表移动成功
	 */
	public static boolean moveFileStream(String sourcePath, String targetPath,
			boolean delOldFile) {
		boolean result = false;
		File sourceFile = getFile(sourcePath);
		if (sourceFile != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(sourceFile);
			} catch (FileNotFoundException e) {
				return result;
			}
			// saveFile does not close the stream, so it is closed here on both branches.
			if (saveFile(targetPath, fis)) {
				try {
					fis.close();
				} catch (IOException e) {
				}
				if (delOldFile) {
					try {
						sourceFile.delete();
					} catch (Exception e) {
					}
				}
				result = true;
			} else {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * 新建文件
	 * 
	 * @param newFile
	 *            全路径的文件信息
	 * @param deleteOldFile
	 *            是否删除旧文件
	 * @return true 代表创建成功
	 */
	public static boolean newFile(File newFile, boolean deleteOldFile) {
		try {
			if (newFile != null) {
				// An existing file with deleteOldFile false is left untouched and reported as
				// created. With true, it is deleted and recreated empty.
				if (newFile.exists() && newFile.isFile()) {
					if (deleteOldFile) {
						newFile.delete();
					} else {
						return true;
					}
				} else {
					// Parent folders are created only when the file does not exist yet.
					File parent = newFile.getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
				}
				newFile.createNewFile();
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * 新建文件
	 * 
	 * @param fileName
	 *            文件的全路径
	 * @return true代表成功
	 */
	public static boolean newFile(String fileName) {
		return newFile(new File(fileName), false);
	}

	/**
	 * 从指定的io流读取字符串
	 * 
	 * @param stream
	 *            输入流
	 */
	public static String readFileToString(InputStream stream) {
		return readFileToString(stream, "UTF-8");
	}

	/**
	 * 从指定的io流读取字符串
	 * 
	 * @param stream
	 *            输入流
	 * @param charSet
	 *            指定编码
	 * @return
	 */
	public static String readFileToString(InputStream stream, String charSet) {
		// Returns null for a null stream or for any read or decoding failure. The caller's stream
		// is not closed here.
		String result = null;
		if (stream != null) {
			// Null or "" falls back to UTF-8; an unknown charset name ends up as a null result.
			if (charSet == null || charSet.equals("")) {
				charSet = "UTF-8";
			}
			ByteArrayOutputStream gos = null;
			try {
				gos = new ByteArrayOutputStream();
				byte c[] = new byte[1024];
				int dataRead;
				while ((dataRead = stream.read(c)) != -1) {
					gos.write(c, 0, dataRead);
				}
				result = new String(gos.toByteArray(), charSet);
			} catch (Exception e) {
			} finally {
				try {
					if (gos != null) {
						gos.close();
					}
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * 读取文件内容到字符串--UTF-8编码
	 * 
	 * @param path
	 *            文件绝对路径
	 * @return 读取到的内容
	 */
	public static String readFileToString(String path) {
		return readFileToString(path, "UTF-8");
	}

	/**
	 * 读取文件内容到字符串
	 * 
	 * @param path
	 *            文件绝对路径
	 * @param charSet
	 *            编码
	 * @return 读取到的内容
	 */
	public static String readFileToString(String path, String charSet) {
		String result = null;
		File find = getFile(path);
		if (find != null) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(find);
				result = readFileToString(fis, charSet);
			} catch (Exception e) {
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * 对文件重命名
	 * 
	 * @param path
	 *            文件绝对路径
	 * @param newName
	 *            新的文件全路径（包含名称与扩展名）
	 * @return true 代表重命名成功
	 */
	public static boolean rename(String path, String newName) {
		boolean result = false;
		File findFile = getFile(path);
		if (findFile != null) {
			File targetFile = new File(newName);
			if (findFile.renameTo(targetFile) && targetFile.isFile()
					&& targetFile.exists()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 对文件或者文件夹进行重命名
	 * 
	 * @param path
	 *            文件绝对路径
	 * @param newName
	 *            新的文件全路径（包含名称与扩展名）
	 * @param file
	 *            true:操作的是文件,否则是目录
	 * @return true 代表重命名成功
	 */
	public static boolean rename(String path, String newName, boolean file) {
		boolean result = false;
		try {
			File find = GetFileObject(path);
			// A missing source passes this check; renameTo then fails and false is returned.
			if (find != null
					&& (!find.exists() || (file ? find.isFile() : find
							.isDirectory()))) {
				File newNameFile = new File(newName);
				if (find.renameTo(newNameFile) && newNameFile.exists()) {
					if (file) {
						if (newNameFile.isFile()) {
							result = true;
						}
					} else {
						if (newNameFile.isDirectory()) {
							result = true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 保持从流中读取的内容到指定文件
	 * 
	 * @param filePath
	 *            文件的绝对路径
	 * @param fis
	 *            输入流
	 * @return 存储成功与否
	 */
	public static boolean saveFile(String filePath, InputStream fis) {
		boolean result = false;
		if (fis != null) {
			FileOutputStream os = null;
			try {
				// Truncates any existing file. The parent folder must already exist, or the open
				// fails and false is returned.
				os = new java.io.FileOutputStream(filePath);
				byte[] buffer = new byte[1024];
				// Copies in 1024-byte chunks until read returns 0 or -1.
				int linesize = fis.read(buffer, 0, 1024);
				while (linesize > 0) {
					os.write(buffer, 0, linesize);
					linesize = fis.read(buffer, 0, 1024);
				}
				os.flush();
				result = true;
			} catch (Exception e) {
				// Removes the partial file so a failed save leaves nothing behind.
				delFile(filePath);
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
				try {
					if (fis != null) {
						// Rewinds streams that support mark and reset; a FileInputStream throws
						// here, and that is ignored.
						fis.reset();
					}
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * 保持字符串到指定文件
	 * 
	 * @param filePath
	 *            文件的绝对路径
	 * @param content
	 *            内容
	 * @return 存储成功与否
	 */
	public static boolean saveFile(String filePath, String content) {
		boolean result = false;
		// Null content writes nothing and returns false; "" creates an empty file.
		if (content != null) {
			FileOutputStream os = null;
			try {
				os = new java.io.FileOutputStream(filePath);
				// Encodes with the platform default charset, not an explicit UTF-8.
				os.write(content.getBytes());
				os.flush();
				os.close();
				result = true;
			} catch (Exception e) {
				delFile(filePath);
			} finally {
				try {
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

}
