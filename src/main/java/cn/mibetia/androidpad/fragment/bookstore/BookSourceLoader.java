/*
 * Fills a TextView with a book resource's brief, caching each result in a static map shared by
 * every loader and keyed by the params string. A cache hit sets the text at once; a miss records
 * params and the target view, registers on the event bus and sends a GET_BOOK_RESOURCE request
 * under a fresh TAG. onEventMainThread then caches the reply, sets the text and unregisters.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookResource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BookSourceLoader {
    private static Map<String,BookResource> map = new HashMap<String, BookResource>();
    private String TAG = UUID.randomUUID().toString();
    private String params; 
    private TextView reply_tv_nickname;
    public void setParams(String params, TextView reply_tv_nickname) {
        BookResource bm = map.get(params);
        if(bm == null) {
            // A new TAG per request means only the latest request's reply is accepted, matching
            // the params and view fields that are overwritten here too.
            TAG = UUID.randomUUID().toString();
            this.params = params;
            this.reply_tv_nickname = reply_tv_nickname;
            Controller.eventBus.register(this);
            Action action = BookDataActionFactory.createGetBookResourceAction(params, TAG);
            RequestManager.execute(action);
        } else {
            setValue(reply_tv_nickname, bm);
        }
    }
    private void setValue(TextView reply_tv_nickname,BookResource replyInfo) {
        reply_tv_nickname.setText(replyInfo.getBrief());
    }
    
    public void onEventMainThread(Action event){
        if(event.reqid == ReqID.GET_BOOK_RESOURCE && TAG.equals(event.tag)) {
                BookResource replyInfo = (BookResource) event.t;
                map.put(params, replyInfo);
                setValue(reply_tv_nickname,replyInfo);
                Controller.eventBus.unregister(this);
        }
    }
}
