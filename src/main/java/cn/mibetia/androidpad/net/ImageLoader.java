/*
 * Shows cached cover bitmaps as ImageView backgrounds, and applies bitmaps that arrive as
 * event-bus Action results to views found by tag. One shared instance is created on the first
 * getInstance call, which also registers it on the event bus. Each call adds its ViewGroup to a
 * static list that keeps only the three most recent. A result whose tag is "ImageLoader", whose
 * reqid is GET_BOOK_IMAGE_POST and whose error is 0 is matched against every listed group; each
 * matching view gets the bitmap, which is also put in coverCache.
 */
package cn.mibetia.androidpad.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class ImageLoader {

    private static final String TAG = "ImageLoader";

    private static ImageLoader loader;

    private Context context;

    private AlphaAnimation aa;

    public static final int LOAD_BOOKIMAGE = 0;

    public static final int LOAD_HEADERIMAGE = 1;

    public static List<ViewGroup> vgMap = new ArrayList<ViewGroup>();

    /**
     * The context passed on the first call is the one the shared instance keeps; later calls only
     * append their group. When a fourth group is added, the oldest at index 0 is dropped, so the
     * list never grows past three.
     */
    public static ImageLoader getInstance(Context context, ViewGroup vg) {
        if (loader == null) {
            loader = new ImageLoader(context, vg);
        }
        vgMap.add(vg);

        if (vgMap.size() > 3) {
            vgMap.remove(0);
        }
        return loader;
    }

    static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    private ImageLoader(Context context, ViewGroup vg) {
        this.context = context;

        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }

    }

    /**
     * Only applies a bitmap that is already in coverCache under paramer; on a miss or a null view
     * it returns without changing anything. The type argument is not read.
     */
    public void getImage(String paramer, ImageView view, int type) {
        Bitmap bitmap = CacheManager.coverCache.get(paramer);
        if (bitmap != null && view != null) {
            view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
            return;
        }
    }


    public void onDestory() {
        Controller.eventBus.unregister(this);
    }

    public synchronized void onEventMainThread(Action event) {
        if (TAG.equals(event.tag) && event.reqid == ReqID.GET_BOOK_IMAGE_POST && event.error == 0) {

            Bitmap bm = (Bitmap) event.t;
            for (int i = 0; i < vgMap.size(); i++) {
                ViewGroup vg = vgMap.get(i);
                if (vg != null) {
                    // The result's guid parameter is both the tag searched for in each group and
                    // the coverCache key under which the bitmap is stored.
                    String guid = event.params.get("guid");
                    ImageView im = (ImageView) vg.findViewWithTag(guid);
                    if (im != null) {
                        setBitmap(im, bm, guid);
                        CacheManager.coverCache.put(guid, bm);
                    }
                }
            }
        }

    }

    private void setBitmap(ImageView iv, Bitmap bm, String shelfno) {

        if (bm != null) {

            // displayedImages only records which keys have been shown; the bitmap is applied below
            // whether or not the key is new.
            boolean isNewList = !displayedImages.contains(shelfno);

            final ImageView imageView = iv;

            if (isNewList) {

                displayedImages.add(shelfno);

            }
            imageView.setBackgroundDrawable(new BitmapDrawable(bm));
        }
    }


}
