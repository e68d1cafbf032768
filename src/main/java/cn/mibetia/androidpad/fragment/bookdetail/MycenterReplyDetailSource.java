/*
 * Shows the detail page for one dynamic item chosen by the "id" intent extra: a header view for
 * the item, a list that switches among replies, interactions and flower givers, and buttons to
 * comment, like and give flowers. The item comes from CacheManager.dynamicCache or is requested,
 * and request results come back as Action events on the shared event bus. Those events are
 * filtered by this activity's TAG or by the item id. onCreate registers with the bus before
 * sending requests, onResume registers again if needed, and onStop unregisters. Each list is kept
 * after its first load and reused unless a change forces a reload.
 */
package cn.mibetia.androidpad.fragment.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.DynamicFLowerInfo;
import cn.mibetia.androidpad.db.bean.DynamicInfo;
import cn.mibetia.androidpad.db.bean.ReplyDynamic;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MycenterReplyDetailSource extends FragmentActivity {

    @ViewInject(value = R.id.nickname_reply_source)
    private TextView nickname_reply_source;//用户昵称
    @ViewInject(value = R.id.reply_detail_tv_last_detail)
    private TextView reply_detail_tv_last_detail;//回复内容
    @ViewInject(value = R.id.reply_comment)
    private Button reply_comment;//评论图标
    @ViewInject(value = R.id.reply_flower)
    private Button reply_flower;//红花图标
    @ViewInject(value = R.id.reply_zan)
    private Button reply_zan;//赞图标
    @ViewInject(value = R.id.reply_detail_head_mine)
    private Button reply_detail_head_mine;//用户头像
    @ViewInject(value = R.id.reply_detail_titlebar)
    private Button reply_detail_titlebar;//标题栏
    @ViewInject(value = R.id.reply_detail_bt_dismiss)
    private Button reply_detail_bt_dismiss;//消失功能
    @ViewInject(value = R.id.mycenter_lv_reply_detail)
    private ListView mycenter_lv_reply_detail;//整个lv
    @ViewInject(value = R.id.mycenter_reply_rl_title)
    private RelativeLayout mycenter_reply_rl_title;//整个标题栏
    /**
     * Loaded once in init; the pressed variants mark an item the current user has already flowered
     * or liked.
     */
    private Drawable flowerDrawablePressed, zanDrawablePressed, flowerDrawable, zanDrawable;//图标
    private DynamicInfo dynamicInfo;
    private Context context;
    /**
     * Taken from the item's content map and passed to the header view.
     */
    private String guid;
    /**
     * Static and random, so it is fixed for the process and shared by every instance of this
     * activity; the TAG-filtered handlers use it to recognise replies to requests sent from this
     * screen.
     */
    private static final String TAG = UUID.randomUUID().toString();
    private List<Integer> discuss = new ArrayList<>();//需要显示的评论list
    private List<Integer> comments = new ArrayList<>();//需要显示的互动list
    private List<DynamicFLowerInfo> fLowers = new ArrayList<>();//需要显示的献花list
    /**
     * id is the item id from the intent; currentType is the list last chosen in the header (0
     * replies, 1 interactions, 2 flowers) and starts at 0.
     */
    private int id,currentType;
    /**
     * Null until initData has the item; responseChangeFlower checks for this before using it.
     */
    private BookTextDetailHeadView hv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, because requestWindowFeature throws once setContentView has added
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context= this;
        init();
        // initData 发出的请求可能在 onResume 之前返回，先注册
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        initData();

    }
    private void initData(){
        Intent intent=getIntent();
        // Without an "id" extra no list is requested; an item not in the cache is asked for
        // first (910), and its reply runs initData again.
        if (intent.hasExtra("id")){
            id=intent.getIntExtra("id",0);
            dynamicInfo = CacheManager.dynamicCache.get(id);
            if (dynamicInfo == null) {
                RequestManager.execute(DynamicActionFactory.getDynamicInfo(id, TAG));
                return;
            }
            UserInfo user = dynamicInfo != null ? dynamicInfo.user : null;
            //设置献花图标隐藏与否
            switch (GloableParams.UserRole.checkUserRole(GloableParams.userinfo.getUsertype())){
                case STUDENT:
                    reply_flower.setVisibility(View.GONE);
                    break;
                case TEACHER:
                    reply_flower.setVisibility(View.VISIBLE);
                    break;
                case FAMILY:
                    reply_flower.setVisibility(View.GONE);
                    break;
                case TEACHERFAMILY:
                    reply_flower.setVisibility(View.VISIBLE);
                    break;

            }
            if (dynamicInfo!=null){
                guid= dynamicInfo.dynamicData.getContent().get("guid");//文章的guid，评论中文章栏
                // The author's role, not the viewer's, decides whether the nickname gets the
                // teacher suffix.
                switch (GloableParams.UserRole.checkUserRole(dynamicInfo.user.getUsertype())){
                    case STUDENT:
                        nickname_reply_source.setText(user.getName());
                        break;
                    case TEACHER:
                        nickname_reply_source.setText(user.getName()+"(老师)");
                        break;
                    case FAMILY:
                        nickname_reply_source.setText(user.getName());
                        break;
                    case TEACHERFAMILY:
                        nickname_reply_source.setText(user.getName()+"(老师)");
                        break;
                }

                //加入顶部view
                hv = new BookTextDetailHeadView();
                // The header gets the switch listener, so its tab changes come back through
                // onChangeShowList.
                mycenter_lv_reply_detail.addHeaderView(hv.getView( context,dynamicInfo,listener,guid,id));
                // The avatar is loaded only when the author has a non-empty shelfno.
                if (null != user && user.getShelfno().length() > 0) {
                    HeaderLoderFactory.createLoader(user, reply_detail_head_mine);
                }
                // dynamicOp holds the current user's own state for the item, where 1 means a
                // flower or like has already been given.
                if (dynamicInfo.dynamicOp!=null){

                    //红花变亮
                    if (dynamicInfo.dynamicOp.getFlower()==1){
                        reply_flower.setBackgroundDrawable(flowerDrawablePressed);
                    }else {
                        reply_flower.setBackgroundDrawable(flowerDrawable);
                    }
                    //赞变亮
                    if (dynamicInfo.dynamicOp.getFavour()==1){
                        reply_zan.setBackgroundDrawable(zanDrawablePressed);
                    }else {
                        reply_zan.setBackgroundDrawable(zanDrawable);
                    }
                }
                // Loads the list for the initial currentType of 0 with the same arguments getData
                // uses for that type.
                Action action = DynamicActionFactory.getDynamicReplyList(id, 1, 100, TAG);
                RequestManager.execute(action);

            }
        }
    }
    private void init() {
        // Injection must follow setContentView so the annotated views can be found in the inflated
        // layout.
        setContentView(R.layout.mycenter_information_reply_detail);
        ViewUtils.inject(this);
        flowerDrawable=context.getResources().getDrawable(R.drawable.reply_flower);
        zanDrawable=context.getResources().getDrawable(R.drawable.reply_zan);
        flowerDrawablePressed=context.getResources().getDrawable(R.drawable.reply_flower_pressed);
        zanDrawablePressed=context.getResources().getDrawable(R.drawable.reply_zan_pressed);
    }

    //点击左侧隐藏滑动栏
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float currentX = event.getX();
                if (currentX > 0 && currentX < 260) {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    @OnClick(value = R.id.reply_comment)
    public void replyComment(View view) {
        // A new dialog is made per click; its listener sends the comment, and the result returns
        // as an event tagged with TAG.
        DiscussDialog dialog = new DiscussDialog(context);
        dialog.show("评论", new DiscussDialog.FinishedListener() {
            @Override
            public void finished(String content) {
                Action action = DynamicActionFactory.replyDynamic(id, content, TAG);
                RequestManager.execute(action);//请求数据，刷新页面
            }

        });

    }
    @OnClick(value = R.id.reply_zan)
    public void replyZan(View view) {

        //点赞动画
        AnimationSet animationSet = new AnimationSet(true);
        // Scales up to 1.5 times about the button's centre over 500 ms; it plays only when a like
        // is being added.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0F, 1.5F, 1.0F, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        scaleAnimation.setDuration(500);
        animationSet.addAnimation(scaleAnimation);
        int op ;
        // Nothing happens until the item and its op state have been loaded.
        if (dynamicInfo == null || dynamicInfo.dynamicOp == null) {
            return;
        }
        // op 0 adds a like and op 1 removes it, based on the current state. The button image
        // changes immediately, before the server replies, and dynamicOp itself is not changed
        // here.
        if (dynamicInfo.dynamicOp.getFavour() == 0) {
            op = 0;
            reply_zan.startAnimation(animationSet);
            reply_zan.setBackgroundDrawable(zanDrawablePressed);
        } else {
            op = 1;
            reply_zan.setBackgroundDrawable(zanDrawable);
        }
        // The request uses the id inside dynamicData, while responseChangeFavour compares the
        // reply against the intent id.
        Action action = DynamicActionFactory.delete_add_zan(dynamicInfo.dynamicData.getId(), op, TAG);
        RequestManager.execute(action);
    }
    @OnClick(value = R.id.reply_detail_bt_dismiss)
    public void onDismiss(View view) {
        finish();
    }
    @OnClick(value = R.id.reply_detail_head_mine)
    public void close(View view) {
        // Tapping the author avatar closes this screen rather than opening a profile.
        finish();
    }

    @OnClick(value = R.id.reply_flower)
    public void reply_Flower(View view) {
        if (dynamicInfo == null || dynamicInfo.dynamicOp == null) {
            return;
        }
        // A request is sent unless the flower count is exactly 10 and this user gave none; then
        // only a toast is shown. op works as it does for likes.
        if (dynamicInfo.dynamicData.getFlowercount() != 10 || dynamicInfo.dynamicOp.getFlower() != 0) {
            int op;
            if (dynamicInfo.dynamicOp.getFlower() == 0) {
                op = 0;
                reply_flower.setBackgroundDrawable(flowerDrawablePressed);
            } else {
                op = 1;
                reply_flower.setBackgroundDrawable(flowerDrawable);
            }

            Action action = DynamicActionFactory.delete_add_flower(dynamicInfo.dynamicData.getId(), op, TAG);
            RequestManager.execute(action);
        } else {
            PromptManager.showMyToast("红花数量超出限制！");
        }
    }
    /**
     * The header reports tab switches here; currentType is stored so that later forced reloads
     * refresh the visible tab.
     */
    BookTextDetailHeadView.HeaderSwitchListener listener = new BookTextDetailHeadView.HeaderSwitchListener() {

        @Override//切换显示列表
        public void onChangeShowList(int type) {
            currentType = type;
            getData(type, false);
        }
    };
    /**
     * With force false, a list that is already loaded is shown again without a request. An empty
     * list, or force true, sends a request, and the matching response handler sets the adapter.
     * For example, the first switch to tab 2 requests flowers; switching back later reuses
     * fLowers.
     */
    private void getData(int type, boolean force) {
        switch (type) {
            case 0:// 评论
                if (discuss.size() != 0 && !force) {
                    mycenter_lv_reply_detail.setAdapter(new DetailAdapter(context, discuss));
                } else {
                    Action action = DynamicActionFactory.getDynamicReplyList(id, 1, 100, TAG);
                    RequestManager.execute(action);
                }
                break;
            case 1:// 互动
                if (comments.size() != 0 && !force) {
                    mycenter_lv_reply_detail.setAdapter(new DetailAdapter(context, comments));
                } else {
                    Action action1 = DynamicActionFactory.getDynamicCommentList(id, 1, 20, TAG);
                    RequestManager.execute(action1);
                }
                break;
            case 2:// 献花
                if (fLowers.size() != 0 && !force) {
                    mycenter_lv_reply_detail.setAdapter(new FlowerAdapter(context, fLowers));
                } else {
                    Action actionF = DynamicActionFactory.getDynamicFlowerList(id, TAG);
                    RequestManager.execute(actionF);
                }
                break;

        }
    }
    /**
     * Event-bus callback for each posted Action. Fetches and list loads are handled only when
     * tagged with TAG. The three change handlers at the end run for any tag and match on the item
     * id instead, so changes to the same item sent from another screen also refresh this one.
     */
    public void onEventMainThread(final Action event) {
        if (TAG.equals(event.tag)) {
            // Only the first successful fetch for this id is used, since dynamicInfo stays null
            // until initData sets it. The item is cached before initData runs again, so that run
            // finds it in the cache and builds the page.
            if (event.reqid == ReqID.GET_DYNAMICS && event.error == 0 && dynamicInfo == null && String.valueOf(id).equals(event.params.get("id"))) {
                CacheManager.dynamicCache.put(id, (DynamicInfo) event.t);
                initData();
            }
            responseReplyList(event);
            responseComment(event);
            responseFlower(event);
            responseReply(event);
        }
        responseChangeFlower(event);// 给文章的红花添加删除
        responseChangeFavour(event);// 给文章 的赞添加删除
        responseChangeReply(event);// 添加评论
    }
    private void responseChangeReply(final Action event) {
        if (event.error == 0 && event.reqid == ReqID.REPLY_REPLY) {
            Map<String, Object> map = (Map<String, Object>) event.t;
            if (id == (Integer) map.get("id") ) {
                // The count goes to the header with a 评论 prefix, and the visible list is then
                // reloaded by force.
                int replycount = (Integer) map.get("replycount");
                hv.setCommentCount("评论：" + replycount);
                getData(currentType, true);
            }
        }
    }

    private void responseChangeFavour(final Action event) {
        if (event.error == 0 && event.reqid == ReqID.ZAN_DELE_ADD) {
            Map<String, Object> map = (Map<String, Object>) event.t;// id ,favourcount
            int id1=(Integer) map.get("id");
            if (id == id1) {
                int favourcount = (Integer) map.get("favourcount");
                getData(currentType, true);
                // op comes back as a string parameter, where 0 means a like was added and 1 means
                // one was removed, matching replyZan.
                int op = Integer.valueOf(event.params.get("op"));
                if (op == 0) {// 点赞
                    Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
                } else {// 删除点赞
                    Toast.makeText(context, "删除点赞成功", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void responseChangeFlower(final Action event) {
        // Acts only when the event's id matches this item and the header exists. It then updates
        // the header count and reloads the list.
        if (event.error == 0 && event.reqid == ReqID.FLOWER_DELE_ADD) {
            Map<String, Object> map = (Map<String, Object>) event.t;
            if (hv != null && id == (Integer) map.get("id")) {
                int flowercount = (Integer) map.get("flowercount");
                hv.setFlowerCount(flowercount + "");
                getData(currentType, true);
                String op = event.params.get("op");
                String str = "";
                // "0" marks an add and "1" a removal, as sent by reply_Flower; any other value
                // leaves str empty.
                if (op.equals("0")) {
                    str = "添加点赞成功！";
                } else if (op.equals("1")) {
                    str = "删除点赞成功！";
                }
                PromptManager.showToast(MycenterReplyDetailSource.this, str);
            }
        }
    }

    private void responseReply(final Action event) {
        // 添加文章回复 replycount
        if (event.error == 0 && event.reqid == ReqID.REPLY_DYNAMIC) {
            ReplyDynamic replayDynamic = (ReplyDynamic) event.t;
            // Only replies to this item update the header count and reload the current list.
            if (id == replayDynamic.getId()) {
                int recount = replayDynamic.getReplycount();
                hv.setCommentCount(recount + "");
                getData(currentType, true);
            }
        }
    }

    private void responseFlower(final Action event) {
        // The list is replaced and its adapter set whichever tab is current.
        if (event.reqid == ReqID.GET_DYNAMICS_FLOWER_LIST && event.error == 0) {
            fLowers = (List<DynamicFLowerInfo>) event.t;
            mycenter_lv_reply_detail.setAdapter(new FlowerAdapter(context, fLowers));
        }
    }

    private void responseComment(final Action event) {
        // The adapter is set whichever tab is current, so this list replaces whatever was showing.
        if (event.reqid == ReqID.GET_DYNAMICS_COMMNET_LIST && event.error == 0) {
            comments = (List<Integer>) event.t;
            mycenter_lv_reply_detail.setAdapter(new DetailAdapter(context, comments));
        }
    }

    private void responseReplyList(final Action event) {
        // The adapter is set whichever tab is current, including the load sent from initData.
        if (event.reqid == ReqID.GET_DYNAMICS_REPLY_LIST && event.error == 0) {
            discuss = (List<Integer>) event.t;
            mycenter_lv_reply_detail.setAdapter(new DetailAdapter(context, discuss));
        }
    }
    @Override
    protected void onResume() {
        // isRegistered prevents a second registration, since onCreate has already registered by
        // the time onResume first runs.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        // While the screen is stopped, posted events are not received, and onResume registers
        // again without reloading.
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
        super.onStop();
    }
}
