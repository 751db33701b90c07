/*
 * Static helpers that use an exclusive file lock as a marker shared between processes. lock waits
 * until the lock is granted, while tryLock returns at once. Both create the file and any missing
 * parent directories first, and both return null instead of throwing on failure. A returned
 * FileLock keeps its channel open. isLocked reports true only when the lock can't be taken now and
 * the file exists.
 */
package com.norvetro.daemon.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileLock;

public class ProcessLock {

	/**
	 * 对一个文件进行锁定
	 * 
	 * @param filePath 文件路径
	 * @return FileLock	加锁失败时返回null
	 */
	public static FileLock lock(String filePath) {
		try {
			File file = createNewFile(filePath, true);
			if (file == null) {
				return null;
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			FileLock fileLock = fileOutputStream.getChannel().lock();
			if (fileLock.isValid()) {
				return fileLock;
			}
		} catch (Exception e) {
			LogUtils.w("daemonlog", "error-->", e);
		}
		return null;
	}

	/**
	 * 尝试对一个文件加锁
	 */
	public static FileLock tryLock(String filePath) {
		if (LogUtils.sIsLog) {
			LogUtils.d("daemonlog", "ProcessLock::tryLock-->filePath:" + filePath);
		}
		// If this process already holds a lock on the file, tryLock throws
		// OverlappingFileLockException, which the catch also turns into null.
		try {
			File file = createNewFile(filePath, true);
			if (file == null) {
				LogUtils.d("daemonlog", "ProcessLock::tryLock-->failed, file == null");
				return null;
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			// tryLock() returns null when another process holds the lock; the stream is then
			// closed.
			FileLock fileLock = fileOutputStream.getChannel().tryLock();
			if (fileLock != null && fileLock.isValid()) {
				LogUtils.d("daemonlog", "ProcessLock::tryLock-->success, FileLock is valid!");
				return fileLock;
			}
			fileOutputStream.close();
		} catch (Exception e) {
			LogUtils.w("daemonlog", "error-->", e);
		}
		LogUtils.d("daemonlog", "ProcessLock::tryLock-->failed, end");
		return null;
	}

	/**
	 * 释放文件锁
	 */
	public static void release(FileLock fileLock) {
		// Null or already invalid locks are skipped, and the channel stays open after release.
		if (fileLock != null && fileLock.isValid()) {
			try {
				fileLock.release();
			} catch (IOException e) {
				LogUtils.w("daemonlog", "error-->", e);
			}
		}
	}

	/**
	 * 是否锁住了 或者文件存在
	 * 
	 * @param filePath 文件路径
	 */
	public static boolean isLocked(String filePath) {
		if (LogUtils.sIsLog) {
			LogUtils.d("daemonlog", "ProcessLock::isLocked-->filePath:" + filePath);
		}
		boolean bLocked = false;
		// Taking and at once releasing the lock probes it without keeping it, nor its file.
		FileLock fileLock = tryLock(filePath);
		if (fileLock != null) {
			try {
				// Closing the channel as well ends the stream that tryLock opened, since only the
				// lock was returned.
				fileLock.release();
				fileLock.channel().close();
			} catch (IOException e) {
				LogUtils.w("daemonlog", "error-->", e);
			}
			bLocked = false;
			LogUtils.d("daemonlog", "ProcessLock::isLocked-->locked : false, try Lock failed!");
		} else {
			// Without the lock, the path counts as locked only if its file exists, so a tryLock
			// that failed because the file couldn't be made reports false.
			bLocked = isFileExist(filePath);
			LogUtils.d("daemonlog", "ProcessLock::isLocked-->locked : " + bLocked);
		}
		return bLocked;
	}

	/**
	 * With reGet false an existing file is deleted and recreated empty; with true it is kept. A
	 * null path, a directory, or a file that couldn't be created gives null.
	 */
	private static File createNewFile(String path, boolean reGet) {
		File f = null;
		if (path != null) {
			f = new File(path);
			if (!reGet && f.exists()) {
				f.delete();
			}
			if (!f.exists()) {
				try {
					File parent = f.getParentFile();
					if (parent != null && !parent.exists()) {
						parent.mkdirs();
					}
					f.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (f.exists() && f.isFile()) {
				return f;
			} else {
				return null;
			}
		}
		return f;
	}

	/**
	 * Any exception, such as one from a null path, counts as not existing.
	 */
	private static boolean isFileExist(String filePath) {
		boolean bExist = false;
		try {
			File file = new File(filePath);
			bExist = file.exists();
		} catch (Exception e) {
		}
		return bExist;
	}
}
