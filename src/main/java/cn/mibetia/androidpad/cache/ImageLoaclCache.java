/*
 * Stores and reads PNG images in the app's cache directory, in a subfolder named by a number (a
 * caller's picno or GloableParams.PICNO) and a file named guid + ".png". One lazily created
 * instance is shared, and every public method is synchronized on it. The Bitmap overload of
 * saveBookImage hands the write to a one-thread executor, so the file appears only after that task
 * runs, and a getBitmap call made right after it may still return null. Both save methods skip an
 * existing file and delete their output file when the write fails.
 */
package cn.mibetia.androidpad.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaclCache {
	private static ImageLoaclCache imageLocalCache;
	/**
	 * A single worker thread, so queued saves run one at a time in the order they were submitted.
	 */
	private ExecutorService singleThread = Executors.newFixedThreadPool(1);

	/**
	 * 获得图片本地缓存实例
	 * 
	 * @return
	 */
	public static ImageLoaclCache getImageLoaclCache() {
		// Creates the instance on the first call and returns that same instance afterwards.
		if (imageLocalCache == null)
			imageLocalCache = new ImageLoaclCache();
		return imageLocalCache;
	}

	private ImageLoaclCache() {
	}

	/**
	 * 从本地缓存目录中获取Bitmap
	 * 
	 */
	public synchronized Bitmap getBitmap(String guid, int picno) {
		File cacheDir = GloableParams.context.getCacheDir();
		// 存放图片的目录
		File picDir = new File(cacheDir + File.separator + picno);
		// Creates the numbered folder when it is absent; the boolean result is ignored, and for an
		// existing folder it just returns false.
		picDir.mkdir();
		// 图片文件
		File bmFile = new File(picDir + File.separator + guid + ".png");
		if (bmFile.exists()) {
			InputStream input=null;
			try {
				input = new FileInputStream(bmFile);
				// decodeStream returns null for data it cannot decode, so callers get null both
				// for a missing file and for an unreadable one; the finally block still closes the
				// stream after the return value is computed.
				return BitmapFactory.decodeStream(input);
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(input!=null){
					try {
						input.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return null;
	}

	/**
	 * 将图片保存到本地
	 * 
	 * @param bitmap
	 * @param guid
	 * @param picno
	 */
	public synchronized void saveBookImage(final Bitmap bitmap, final String guid,
			final int picno) {
		// A null bitmap returns before anything is queued; the time logged at the end measures
		// only the queueing, not the file write.
		long time = System.currentTimeMillis();
		// 放入线程池中执行
		if (bitmap == null)
			return;
		// The path is rebuilt inside the task from the captured final picno and guid, so the work
		// happens entirely on the executor thread.
		singleThread.execute(new Runnable() {

			@Override
			public void run() {
				File cacheDir = GloableParams.context.getCacheDir();
				// 存放图片的目录
				File picDir = new File(cacheDir + File.separator + picno);
				picDir.mkdir();
				// 图片文件
				File bmFile = new File(picDir + File.separator + guid + ".png");
				if (!(bmFile.exists())) {
					FileOutputStream fos=null;
					boolean saved = false;
					try {
						fos = new FileOutputStream(bmFile);
						// PNG is lossless, so the quality argument 100 has no effect; if compress
						// returns false, saved stays false and the finally block deletes the file.
						if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
							fos.flush();
							fos.close();
							saved = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally{
						if(fos!=null)
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Whenever the write did not complete, the file is removed, so later reads
						// never see a half-written image and a retry is not blocked by the exists
						// check.
						if (!saved)
							bmFile.delete();
					}
				}
			}
		});
		long end = System.currentTimeMillis() - time;
		Logger.i("BookImageLocal", end + "");
	}

	/**
	 * 将图片保存到本地
	 * 
	 * @param input
	 * @param guid
	 */
	public synchronized void saveBookImage(InputStream input, String guid) {
		// The stream overload always uses the GloableParams.PICNO folder; the input stream is read
		// to its end but not closed here, so the caller keeps ownership of it.
		File cacheDir = GloableParams.context.getCacheDir();
		// 存放图片的目录
		File picDir = new File(cacheDir + File.separator
				+ GloableParams.PICNO);
		picDir.mkdir();
		// 图片文件
		File bmFile = new File(picDir + File.separator + guid + ".png");
		if (!(bmFile.exists())) {
			FileOutputStream fos=null;
			boolean copied = false;
			try {
				fos = new FileOutputStream(bmFile);
				// Copies in 2048-byte chunks until read returns -1, flushing after each chunk.
				byte[] buff = new byte[2048];
				int len;
				while ((len = input.read(buff)) != -1) {
					fos.write(buff, 0, len);
					fos.flush();
				}
				copied = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(fos!=null){
					try {
						fos.close();
					} catch (IOException e) {
						// A failed close also counts as a failed copy, so the file is deleted
						// below.
						copied = false;
						e.printStackTrace();
					}
				}
				if (!copied)
					bmFile.delete();
			}
		}
	}

	/**
	 * 从本地缓存目录中删除图片
	 * 
	 * @param guid
	 */
	public synchronized void delete(String guid) {
		File cacheDir = GloableParams.context.getCacheDir();
		File picDir = new File(cacheDir + File.separator
				+ GloableParams.PICNO);
		picDir.mkdir();
		File bmFile = new File(picDir + File.separator + guid + ".png");
		if (bmFile.exists()) {
			bmFile.delete();
		}
	}

	/**
	 * 从本地缓存目录中获取图片的输入流
	 * 
	 */
	public synchronized InputStream getInputStream(String guid) {
		File cacheDir = GloableParams.context.getCacheDir();
		// 存放图片的目录
		File picDir = new File(cacheDir + File.separator
				+ GloableParams.PICNO);
		picDir.mkdir();
		// 图片文件
		File bmFile = new File(picDir + File.separator + guid + ".png");
		if (bmFile.exists()) {
			try {
				// The caller must close the returned stream; null means the file is missing or
				// could not be opened.
				return new FileInputStream(bmFile);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
		return null;
	}

	/**
	 * 从本地缓存目录中删除图片
	 * 
	 * @param shelfno
	 * @param picnum
	 */
	public synchronized void delete(String shelfno, int picnum) {
		// This overload does not call mkdir, so a missing folder simply means there is nothing to
		// delete.
		File cacheDir = GloableParams.context.getCacheDir();
		// 存放图片的目录
		File picDir = new File(cacheDir + File.separator + picnum);
		File bmFile = new File(picDir + File.separator + shelfno + ".png");
		if (bmFile.exists()) {
			bmFile.delete();
		}
	}

	/**
	 * 删除本地缓存图片
	 */
	public synchronized void deleteAll(File file) {
		// Files are deleted and subdirectories are recursed into, but no directory is deleted,
		// including the one passed in, so the folder tree remains.
		if (file.isFile()) {
			file.delete();
			return;
		}
		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (int i = 0; i < childFile.length; i++) {
				if (childFile[i].isFile()) {
					childFile[i].delete();
				} else {
					deleteAll(childFile[i]);
				}
			}
		}
	}

	/**
	 * 获取某文件下的文件大小
	 * 
	 * @param f
	 * @return
	 * @throws Exception
	 */
	public synchronized long getFileSize(File f) throws Exception {
		// Sums the length of every file beneath f recursively; f must be an existing, readable
		// directory, because listFiles returns null otherwise.
		long size = 0;
		File flist[] = f.listFiles();
		for (int i = 0; i < flist.length; i++) {
			if (flist[i].isDirectory()) {
				size = size + getFileSize(flist[i]);
			} else {
				size = size + flist[i].length();
			}
		}
		return size;
	}
	
}
