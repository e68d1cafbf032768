/*
 * Loads a cover bitmap into an ImageView inside one ViewGroup, taking it from coverCache when
 * present and otherwise posting a GET_BOOK_IMAGE_POST request through RequestManager. Each
 * getInstance call builds a new instance, which registers on the event bus and appends its group's
 * view id to TAG, so a tagged result is accepted only by an instance with that same TAG.
 * onEventMainThread then finds the view tagged with the result's guid, sets the bitmap on it and
 * caches it. onDestory must be called to unregister the instance.
 */
package cn.mibetia.androidpad.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoaderSingle {

    private String TAG = "ImageLoaderSingle";

    private Context context;

    private AlphaAnimation aa;

    public static final int LOAD_BOOKIMAGE = 0;

    public static final int LOAD_HEADERIMAGE = 1;

    public ViewGroup vg;


    /**
     * Static, so the record of already-shown keys is shared by all instances; this class only ever
     * appends to it.
     */
    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    private ImageLoaderSingle(Context context, ViewGroup vg) {
        this.context = context;

        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        this.vg = vg;
        // Example: a group with id 42 gives the TAG "ImageLoaderSingle42"; two groups with the
        // same id would both accept each other's results.
        TAG = TAG + vg.getId();
    }


    public static ImageLoaderSingle getInstance(Context context, ViewGroup vg) {

        return new ImageLoaderSingle(context, vg);
    }

    public void getImage(String paramer, ImageView view, int type) {
        Bitmap bitmap = CacheManager.coverCache.get(paramer);
        if (bitmap != null) {
            if (view != null) {
                view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            }
        } else {

            // On a cache miss nothing is set now; the view is filled later from the bus event, so
            // it has to carry the result's guid as its tag inside vg.
            Action action = BookDataActionFactory.createGetBookImagePostAction(paramer, TAG);

            RequestManager.execute(action);
        }
    }


    public void onDestory() {
        Controller.eventBus.unregister(this);
    }

    public synchronized void onEventMainThread(Action event) {
        if (TAG.equals(event.tag) && event.reqid == ReqID.GET_BOOK_IMAGE_POST && event.error == 0) {
            Bitmap bm = (Bitmap) event.t;
            if (vg != null) {
                String guid = event.params.get("guid");
                ImageView im = (ImageView) vg.findViewWithTag(guid);
                if (im != null) {
                    setBitmap(im, bm, guid);
                    CacheManager.coverCache.put(guid, bm);
                }
            }
        }

    }

    /**
     * Fades the view in from fully transparent to opaque over 50 ms, and sets the bitmap as its
     * background.
     */
    private void setBitmap(final View imageView, Bitmap bm) {
        aa = new AlphaAnimation(0.0f, 1.0f);
        aa.setDuration(50);
        imageView.startAnimation(aa);
        imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bm));
    }

    private void setBitmap(ImageView iv, Bitmap bm, String shelfno) {

        if (bm != null) {

            boolean isNewList = !displayedImages.contains(shelfno);

            final ImageView imageView = iv;

            // Only the first display of a key fades in; later displays, and this first one again
            // just below, set the background directly.
            if (isNewList) {
                setBitmap(imageView, bm);  // 在界面上显示bitmap，并设置相应的透明度变化
                displayedImages.add(shelfno);
            }
            imageView.setBackgroundDrawable(new BitmapDrawable(bm));
        }
    }


}
