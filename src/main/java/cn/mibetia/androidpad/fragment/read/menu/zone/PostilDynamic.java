/*
 * Renders one postil as a dynamic list row on top of the fields inherited from DynamicItemView,
 * for the list of the user's own postils. setData first passes the postil id to the inherited
 * setData(int), then fills the row's widgets from the postil object. The nickname, teacher badge
 * and head image come from the current user in GloableParams.userinfo, not from the postil. The
 * text, quoted book text, time and device come from the postil. The flower, reply and like
 * counters are always written as zero.
 */
package cn.mibetia.androidpad.fragment.read.menu.zone;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.Postil;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.item.DynamicItemView;
import cn.mibetia.androidpad.fragment.item.IViewProxy;
import cn.mibetia.androidpad.util.ExpressionUtil;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;

/**
 * 个人动态
 */
public class PostilDynamic extends DynamicItemView {

    private static final String TAG = DynamicItemView.class.getName();

    private static UserInfoUtils  util;

    /**
     * Runs the inherited id-based binding before filling the widgets, so the postil-specific
     * values set here are the last ones written.
     */
    public void setData(Postil postil) {
        setData(postil.id);
        setParmas(postil);

    }

    /**
     * Fills the content, the user header and the click target, then hands over to setCommonDynamic
     * for the remaining widgets.
     */
    private void setParmas(Postil info) {
        UserInfo userInfo = GloableParams.userinfo;
        // 内容最多显示100个字符
        int len = 100;
        String str = info.text;
        // For example, a 150-character text keeps only its first 100 characters before
        // ExpressionUtil converts it into a spannable.
        if (str.length() > len) {
            str = str.substring(0, len);
        }
        SpannableStringBuilder spannable = ExpressionUtil.getExpressionString(context
                , str);
        community_dynamic_content.setText(spannable);
        // A usertype of 100 takes the branch that hides both flower views, shows the teacher badge
        // and adds the "(老师)" suffix; any other value shows the flowers and the plain name.
        if (userInfo.getUsertype() == 100) {
            iv_dynamic_flower.setVisibility(View.GONE);
            tv_dynamic_flower.setVisibility(View.GONE);
            bt_teacher_v.setVisibility(View.VISIBLE);
            community_item_usernick.setText(userInfo.getName() + "(老师)");
        } else {
            iv_dynamic_flower.setVisibility(View.VISIBLE);
            tv_dynamic_flower.setVisibility(View.VISIBLE);
            bt_teacher_v.setVisibility(View.GONE);
            community_item_usernick.setText(userInfo.getName());
        }
        // 用户头像
        home_userhead.setTag(userInfo.getShelfno());
        // The static util is replaced on every bind, so all rows share whichever instance was
        // created last.
        util = UserInfoUtils.getInstance(context, (ViewGroup) home_userhead.getParent());
        util.getUserHead(userInfo, userInfo.getSex(), home_userhead, 2);
        // 点击用户头像
        home_userhead.setOnClickListener(new IViewProxy.UserHeadOnClickListener(userInfo.getShelfno()));

        setCommonDynamic(info);

    }

    private void setCommonDynamic(Postil info) {

        // Resets the shared widgets to fixed defaults, so a recycled row keeps no values from an
        // earlier item.
        iv_zan.setBackgroundDrawable(bt_zan_gray);
        // The flower icon depends on the current user's role: any role other than TEACHER gets the
        // pressed drawable.
        if (!GloableParams.userRole.equals(GloableParams.UserRole.TEACHER)) {
            iv_dynamic_flower.setBackgroundDrawable(bt_flower_pressed_big);
        } else {
            iv_dynamic_flower.setBackgroundDrawable(bt_flower_common_big);
        }
        tv_dynamic_flower.setText("0");
        tv_dynamic_type.setText("批注");
        dynamic_tv_pizhu.setVisibility(View.VISIBLE);
        dynamic_tv_pizhu.setText(info.booktext);
        tv_dynamic_time.setText(TimeUtil.getTime(info.time));
        String comefrom = UserInfoUtils.getDeviceType(info.devicetype);
        SpannableString span1 = new SpannableString(comefrom);
        // Colours the characters from index 3 to the end, so getDeviceType must return at least
        // three characters or setSpan throws.
        span1.setSpan(new ForegroundColorSpan(context
                .getResources().getColor(R.color.reply_text_color)), 3, comefrom.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_dynamic_devicetype.setText(span1);
        community_item_replycount.setText("评论 " + 0);
        tv_zan_count.setText(" " + 0);
    }
}
