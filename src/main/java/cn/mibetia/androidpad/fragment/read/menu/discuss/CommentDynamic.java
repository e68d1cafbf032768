/*
 * Binds one book-review Comment into a list row built by DynamicItemView, reusing the inherited
 * row widgets. setData passes the comment id to the inherited setData, then setParmas fills the
 * text and author area and finishes with setCommonDynamic for the footer. The author name, head
 * image and head click target come from GloableParams.userinfo, the global user, not from the
 * comment itself. The flower, reply and like counters are always shown as zero.
 */
package cn.mibetia.androidpad.fragment.read.menu.discuss;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;

import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.db.bean.Comment;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.fragment.item.DynamicItemView;
import cn.mibetia.androidpad.fragment.item.IViewProxy;
import cn.mibetia.androidpad.util.ExpressionUtil;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;

/** 圈子-书评
 */
public class CommentDynamic extends DynamicItemView {
	/**
	 * Static, so every row shares one reference; each bind replaces it with an instance tied to
	 * that row's head parent.
	 */
	private static UserInfoUtils util;
	private static final String TAG = CommentDynamic.class.getName();
	
	
	public CommentDynamic() {
		super();
	}

	
	/**
	 * The inherited id bind runs first, so the fields set afterwards in setParmas are what the row
	 * finally shows.
	 */
	public void setData(Comment comment) {
		setData(comment.id);
		setParmas(comment);
	}
	
	/**
	 * 书评人话框 动态框
	 * @param info
	 */
	private void setParmas(Comment info) {
		UserInfo userInfo = GloableParams.userinfo;
		String str = info.text;
		// Only the first 100 characters are rendered, so a 150-character review shows characters 0
		// to 99. The text must be non-null.
		if(str.length()>100){
			str = str.substring(0, 100);
		}
		SpannableStringBuilder spannable = ExpressionUtil
				.getExpressionString(context, str);
		community_dynamic_content.setText(spannable);

		// Usertype 100 gets the teacher look: the flower icon and count are hidden, the badge is
		// shown and "(老师)" is appended to the name.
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
		// The head view is tagged with the shelf number before the head image is loaded into it.
		home_userhead.setTag(userInfo.getShelfno());
		util = UserInfoUtils.getInstance(context,
				(ViewGroup) home_userhead.getParent());
		util.getUserHead(userInfo, userInfo.getSex(), home_userhead,
				2);
		home_userhead
				.setOnClickListener(new IViewProxy.UserHeadOnClickListener(userInfo.getShelfno()));

		setCommonDynamic(info);
	}

	/**
	 *  通用动态区域
	 */
	private void setCommonDynamic(Comment info) {
		iv_zan.setBackgroundDrawable(bt_zan_gray);
		if (!GloableParams.userRole.equals(GloableParams.UserRole.TEACHER)) { // 学生
			iv_dynamic_flower.setBackgroundDrawable(bt_flower_pressed_big);
		} else {
			iv_dynamic_flower.setBackgroundDrawable(bt_flower_common_big);
		}
		// These are fixed placeholders and are not read from the comment.
		tv_dynamic_flower.setText("0");
		tv_dynamic_type.setText("书评");
		dynamic_tv_pizhu.setVisibility(View.VISIBLE);
		dynamic_tv_pizhu.setVisibility(View.GONE);//手机批注
		tv_dynamic_time.setText(TimeUtil.getTime(info.time));
		String comefrom = UserInfoUtils.getDeviceType(info.devicetype);
		// The span runs from index 3 to the end, so comefrom needs at least three characters or
		// setSpan rejects the range.
		SpannableString span1 = new SpannableString(comefrom);
		// 前三个字符不着色
		span1.setSpan(
				new ForegroundColorSpan(
						context.getResources().getColor(R.color.reply_text_color)),
						3, comefrom.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_dynamic_devicetype.setText(span1);

		community_item_replycount.setText("评论 0");// 动态评论
		tv_zan_count.setText(" 0");
	}
}
