/*
 * Feeds a list of flower givers into rows built from the reply-row layout, one row per
 * DynamicFLowerInfo in the list it is given. Each row shows the giving teacher's avatar, their
 * name with a teacher suffix and a relative time phrase in the content field. Each row also hides
 * the reply button and shows the teacher badge. Tapping the avatar opens the friend detail screen
 * for that teacher's shelfno.
 */
package cn.mibetia.androidpad.fragment.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.db.bean.DynamicFLowerInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.androidpad.view.widget.SapnnableTextView;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;
import com.jalrenex.widget.holder.ViewHolder;

import java.util.List;

public class FlowerAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, and getCount reads its size on every call.
     */
    private List<DynamicFLowerInfo> fLowerInfos;
    public FlowerAdapter(Context context, List<DynamicFLowerInfo> fLowerInfos){
        this.context=context;
        this.fLowerInfos =fLowerInfos;
    }
    @Override
    public int getCount() {
        return fLowerInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null and 0 for every position; getView reads rows straight from the list by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled view is offered; ViewHolder.get looks up
        // children on whichever view is used, so every field is set again below for each position.
        if (convertView== null){
            convertView=View.inflate(context,R.layout.reply_items,null);
        }
            ImageView iv_userHeader = ViewHolder
                    .get(convertView, R.id.reply_user_header);
            TextView reply_tv_nickname = ViewHolder
                    .get(convertView, R.id.reply_tv_nickname);
            SapnnableTextView reply_tv_content = ViewHolder
                    .get(convertView, R.id.reply_tv_content);
            TextView reply_time = ViewHolder
                    .get(convertView, R.id.reply_time);
            Button bt_teacher_v = ViewHolder
                    .get(convertView, R.id.bt_teacher_v);
            TextView reply_btn = ViewHolder
                    .get(convertView, R.id.reply_btn);
           // Visibility is set on every bind because a recycled row keeps the state from its
           // previous position.
           reply_btn.setVisibility(View.GONE);
           bt_teacher_v.setVisibility(View.VISIBLE);
         final   DynamicFLowerInfo infoFlow = fLowerInfos.get(position);
            final UserInfo info = infoFlow.getTeacher();//献花的老师信息
            // The avatar is loaded from the teacher's UserInfo, not from the flower record itself.
            HeaderLoderFactory.createLoader(info,iv_userHeader);
            iv_userHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context,
                            MycenterFriendsDetailActivity.class);
                    intent.putExtra("shelfno", info.getShelfno());
                    context.startActivity(intent);
                }
            });
            // The relative phrase from TimeUtil.getTime is computed twice. When it equals 刚刚 it is
            // used bare; any other phrase gets 前 appended, so a phrase "5分钟" reads "5分钟前给予".
            if ("刚刚".equals(TimeUtil.getTime(infoFlow.getTime()))){
            reply_tv_content.setText(TimeUtil.getTime(infoFlow.getTime())+"给予");
            }else {
                reply_tv_content.setText(TimeUtil.getTime(infoFlow.getTime())+"前给予");
            }
            reply_tv_nickname.setText(info.getName()+"(老师)");
        return convertView;
    }
}
