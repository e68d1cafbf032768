/*
 * Caches page images as PNG files under the app cache directory, in a subfolder named by a number
 * and a file named by a guid plus ".png". Every read, write and delete rebuilds that same path, so
 * a saved file is found again only when the same guid and folder number are used. Methods that
 * take no folder number use GloableParams.PICNO as the folder. Bitmap saves run on one background
 * thread, while stream saves, reads and deletes run on the caller's thread. deleteAll and
 * getFileSize walk a directory tree recursively.
 */
package cn.mibetia.androidpad.buissutil;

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

public class BookImageLoacl {
	/**
	 * One worker thread, so queued bitmap saves run one at a time in the order they were
	 * submitted.
	 */
	private static ExecutorService singleThread = Executors
			.newFixedThreadPool(1);

	public static int readPage;

	/** 根据guid读取缓存图片 **/
	public static Bitmap getBitmap(String guid, int picno) {
		File cacheDir = GloableParams.context.getCacheDir();
		File picDir = new File(cacheDir + File.separator + picno);
		// mkdir creates the folder if it is absent, so even a lookup leaves an empty folder
		// behind; its result is ignored.
		picDir.mkdir();
		File bmFile = new File(picDir + File.separator + guid + ".png");
		if (!bmFile.exists()) {
			// A missing file gives null, and a file that cannot be decoded also ends with a null
			// bitmap, either from decodeStream or through the catch.
			return null;
		}
		InputStream input = null;
		Bitmap bitmap = null;
		try {
			input = new FileInputStream(bmFile);
			bitmap = BitmapFactory.decodeStream(input);
		} catch (Exception eo) {
			eo.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/** 保存图片 **/
	public static void saveBookImage(final Bitmap bm, final String guid,
			final int picno) {
		// The time logged below covers only handing the task to the executor, not the write
		// itself.
		long time = System.currentTimeMillis();
		singleThread.execute(new Runnable() {
			@Override
			public void run() {
				File cacheDir = GloableParams.context.getCacheDir();
				File picDir = new File(cacheDir + File.separator + picno);
				picDir.mkdir();
				File bmFile = new File(picDir + File.separator + guid + ".png");
				// An existing file is never overwritten, so a changed image under the same guid
				// keeps the old cached copy until it is deleted.
				if (!bmFile.exists()) {
					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(bmFile);
						// The stream is flushed and closed early only if compression succeeds; the
						// finally block closes it again in every case.
						if (bm.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
							fos.flush();
							fos.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
		});
		long end = System.currentTimeMillis() - time;
		Logger.i("BookImageLocal", end + "");

	}

	/** 保存图片 **/
	public static void saveBookImage(InputStream in, String guid) {
		// Writes synchronously in 2048-byte chunks; the input stream is read to its end but not
		// closed here, so the caller still owns it.
		File cacheDir = GloableParams.context.getCacheDir();
		File picDir = new File(cacheDir + File.separator + GloableParams.PICNO);
		picDir.mkdir();
		File bmFile = new File(picDir + File.separator + guid + ".png");
		if (!bmFile.exists()) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(bmFile);
				byte[] buff = new byte[2048];
				int len = -1;
				while ((len = in.read(buff)) != -1) {
					fos.write(buff, 0, len);
					fos.flush();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public static void delete(String params) {
		File cacheDir = GloableParams.context.getCacheDir();
		File picDir = new File(cacheDir + File.separator + GloableParams.PICNO);
		picDir.mkdir();
		File bmFile = new File(picDir + File.separator + params + ".png");
		if (bmFile.exists()) {
			bmFile.delete();
		}
	}

	/**
	 * Returns an open stream that the caller must close, or null when the file is absent or cannot
	 * be opened.
	 */
	public static InputStream getInputStream(String guid) {
		File cacheDir = GloableParams.context.getCacheDir();
		File picDir = new File(cacheDir + File.separator + GloableParams.PICNO);
		picDir.mkdir();
		File bmFile = new File(picDir + File.separator + guid + ".png");
		if (bmFile.exists()) {
			try {
				return new FileInputStream(bmFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 删除文件夹保存的图片 **/
	public static void delete(String shelfno, int picnum) {
		File cacheDir = GloableParams.context.getCacheDir();
		File picDir = new File(cacheDir + File.separator + picnum);
		// Unlike the other methods, this one does not create the folder before checking for the
		// file.
		File bmFile = new File(picDir + File.separator + shelfno + ".png");
		if (bmFile.exists()) {
			bmFile.delete();
		}

	}

	public static void deleteAll(File file) {
		// Only files are deleted; directories, including the one passed in, are left in place,
		// empty.
		if (file.isFile()) {
			file.delete();
		} else {
			File[] files = file.listFiles();
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isFile()) {
						files[i].delete();
					} else {
						deleteAll(files[i]);

					}

				}
			}

		}
	}

	/** 计算文件夹大小 **/
	public static long getFileSize(File f) throws Exception {
		// Sums file lengths at every depth, so a directory adds only the sizes of the files inside
		// it.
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
