/*
 * Process-wide startup: a native library loads with the class, then onCreate publishes the
 * application context, prepares SQLCipher, configures analytics, starts the engine queue, installs
 * a crash handler and builds the shared image loader. The loader and its default display options
 * end up in GloableParams for the rest of the app.
 */
package cn.mibetia.lexin;

import android.app.Application;

import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;

import com.nostra13.universalimageloader.cache.disc.impl.FileCountLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.FIFOLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.jalrenex.HanwenCrashHandler;

import java.io.File;

import net.sqlcipher.database.SQLiteDatabase;

public class HanWenApplication extends Application {

    private static final String TAG = HanWenApplication.class.getName();

    static {
        // Runs once when the class is loaded, before onCreate, so native methods are usable from
        // the first callback.
        System.loadLibrary("JniHanwen");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that everything called later in onCreate can already read the global
        // context.
        GloableParams.context = this;
        // SQLCipher's native libraries must be loaded before any encrypted database is opened.
        SQLiteDatabase.loadLibs(this);
        MobclickAgent.setDebugMode(true);// 测试模式
        MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式

        // 初始化渲染队列
        Controller.initEngineQueue(this);
        // 拦截捕获异常
        Thread.setDefaultUncaughtExceptionHandler(new HanwenCrashHandler());

        this.initImageLoaderOption();
    }

    // 初始化图片加载器及默认的显示选项
    private void initImageLoaderOption() {
        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), "HanWenImage/Cache");
        // Three loader threads with the newest request served first; memory cache capped at
        // 4194304 bytes (4 MiB) with FIFO eviction, disc cache limited to 100 files in cacheDir,
        // and 16777216 bytes (16 MiB) given as disc size.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                getApplicationContext())
                .threadPoolSize(3).threadPriority(3)
                .denyCacheImageMultipleSizesInMemory()
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new FIFOLimitedMemoryCache(4194304))
                .discCache(new FileCountLimitedDiscCache(cacheDir, 100))
                .discCacheSize(16777216).writeDebugLogs().build();
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
        // One placeholder for loading, empty URI and failure; images are cached in memory and on
        // disc, rotated by EXIF data, and drawn with 20-pixel rounded corners.
        DisplayImageOptions option = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.list_photo_default_image)
                .showImageForEmptyUri(R.drawable.list_photo_default_image)
                .showImageOnFail(R.drawable.list_photo_default_image)
                .cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20)).build();
        GloableParams.imageloader = imageLoader;
        GloableParams.cacheoption = option;
    }

}
