/*
 * Shows one annotation written by the logged-in user as a reusable dynamic list item.
 * setData(Postil) first hands the annotation id to the inherited setData. setParmas then fills in
 * the shortened text, and takes the author name, badge and avatar from the global
 * GloableParams.userinfo rather than from the annotation. setCommonDynamic finishes the row with
 * fixed zero counters, the quoted book text, the time and the device label.
 */
package cn.mibetia.androidpad.fragment.read.menu.postil;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
 * 当前用户单条批注的动态条目
 */
public class PostilDynamic extends DynamicItemView {

	/**
	 * Static, so every instance shares it; each setParmas call replaces it with the instance for
	 * the current avatar's parent.
	 */
	private static UserInfoUtils util;
	private static final String TAG = DynamicItemView.class.getName();


	/**
	 * The base setData(int) receives the id first; setParmas then sets the text, author and footer
	 * views from the Postil itself.
	 */
	public void setData(Postil postil) {
		setData(postil.id);
		setParmas(postil);

	}
	
	private void setParmas(Postil info) {
		UserInfo userInfo = GloableParams.userinfo;

		String str = info.text;
		// Only the first 100 characters are passed to expression parsing; a 150-character note
		// shows characters 0 to 99.
		if (str.length() > 100)
			str = str.substring(0, 100);
		SpannableStringBuilder spannable = ExpressionUtil.getExpressionString(
				context, str);

		community_dynamic_content.setText(spannable);

		// A usertype of exactly 100 gets the teacher badge and the 老师 suffix with the flower icon
		// and count hidden; any other value shows the flowers and the bare name.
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
		// The avatar is tagged with the shelf number before getUserHead loads into it, and the
		// click listener uses the same shelf number.
		home_userhead.setTag(userInfo.getShelfno());
		util = UserInfoUtils.getInstance(context,(ViewGroup) home_userhead
				.getParent());
		util.getUserHead(userInfo, userInfo.getSex(), home_userhead, 2);
		home_userhead
				.setOnClickListener(new IViewProxy.UserHeadOnClickListener(userInfo
						.getShelfno()));
		setCommonDynamic(info);
	}
	
	/**
	 * Counts and icons are set to constants, so a recycled row never keeps the likes, flowers or
	 * replies of the row it showed before.
	 */
	private void setCommonDynamic(Postil info){	
		iv_zan.setBackgroundDrawable(bt_zan_gray);
		iv_dynamic_flower.setBackgroundDrawable(bt_flower_common_big);
		tv_dynamic_flower.setText("0");
		tv_dynamic_type.setText("批注");
		dynamic_tv_pizhu.setVisibility(View.VISIBLE);
		dynamic_tv_pizhu.setText(info.booktext);
		tv_dynamic_time.setText(TimeUtil.getTime(info.time));
		String comefrom= UserInfoUtils.getDeviceType(info.devicetype);
		SpannableString span1 = new SpannableString(comefrom);
		// Colours the label from index 3 to its end, so a five-character label gets characters 3
		// and 4 coloured; a label shorter than three characters makes setSpan throw.
		span1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.reply_text_color)), 3,
				comefrom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_dynamic_devicetype.setText(span1);
		community_item_replycount.setText("评论 0");
		tv_zan_count.setText(" 0");
	}
}
