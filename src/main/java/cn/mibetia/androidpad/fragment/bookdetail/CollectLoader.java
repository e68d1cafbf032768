/*
 * Fills one reply row with the replier's name, a target line, the content, the time and the device
 * source. Fetched ReplyInfo objects are cached in a static map keyed by reply id. setParams binds
 * straight from the cache on a hit. On a miss it keeps the row's widgets, registers on the event
 * bus and requests the reply, tagged with this instance's UUID. onEventMainThread takes the
 * matching GET_REPLY response, caches it, binds the row only if the row still belongs to this
 * loader, then unregisters. The row's reply button opens a DiscussDialog and sends a
 * reply-to-reply request carrying the same tag.
 */
package cn.mibetia.androidpad.fragment.bookdetail;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.DynamicActionFactory;
import cn.mibetia.androidpad.activity.MycenterFriendsDetailActivity;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.ReplyData;
import cn.mibetia.androidpad.db.bean.ReplyInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.loader.HeaderLoderFactory;
import cn.mibetia.androidpad.util.ExpressionUtil;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.SapnnableTextView;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

public class CollectLoader {
	/**
	 * The map is static, so all loaders share it. No code here removes entries, so a reply fetched
	 * once is reused by every later bind of the same id.
	 */
	private static Map<String, ReplyInfo> map = new HashMap<String, ReplyInfo>(); // 用来存放replyInfo，防止多个相同复制的网络请求
	private String params; // 回复的id

	private TextView reply_tv_nickname; // 昵称
	private TextView reply_tv_target; // 引用说
	private TextView timeTv;// 回复时间
	private TextView source; // 客户端源头
	private TextView reply_time;// 回复按钮
	private SapnnableTextView reply_tv_content;// 说这回复给我的内容
	private ImageView iv_userHeader;// 头像
	private Context context;
	private Button bt_teacher_v;// 老师认证
	/**
	 * The tag is random per instance, so a loader only accepts responses to its own request.
	 */
	private String TAG = UUID.randomUUID().toString();

	public void setParams(int params, TextView reply_tv_nickname,
			TextView reply_btn, SapnnableTextView reply_tv_content,
			ImageView iv_userHeader, Context context, TextView timeTv,
			TextView source, Button bt_teacher_v, TextView reply_tv_target) {
		// On a cache hit, the row is filled at once and no listener is registered.
		// params is kept on both paths: the reply button of a cached row answers to it too
		this.params = String.valueOf(params);
		// The row remembers its latest loader, so a late reply to an earlier loader leaves a
		// recycled row alone.
		reply_tv_nickname.setTag(this);
		ReplyInfo replyInfo = map.get(this.params);
		if (replyInfo == null) { // 说明当前条目的信息没有被缓存 就进行 网络请求
			// The widgets are stored only on a cache miss, because only the later event handler
			// needs them from fields.
			this.reply_tv_nickname = reply_tv_nickname;
			this.reply_tv_content = reply_tv_content;
			this.reply_time = reply_btn;
			this.iv_userHeader = iv_userHeader;
			this.context = context;
			this.source = source;
			this.timeTv = timeTv;
			this.bt_teacher_v = bt_teacher_v;
			this.reply_tv_target = reply_tv_target;
			// Registration comes before execute, so the response cannot arrive before this object
			// is listening.
			Controller.eventBus.register(this);
			Action action = DynamicActionFactory.getReplyInfo(params, TAG);
			RequestManager.execute(action);
		} else {
			setValue(reply_tv_nickname, reply_btn, reply_tv_content,
					iv_userHeader, context, replyInfo, timeTv, source, bt_teacher_v,
					reply_tv_target);
		}

	}

	private void setValue(TextView reply_tv_nickname, TextView reply_time,
			SapnnableTextView reply_tv_content, ImageView iv_userHeader,
			Context context, ReplyInfo replyInfo, TextView timeTv, TextView source,
			TextView bt_teacher_v, TextView reply_tv_target) {
		final Context mcontext = context;
		final ReplyData replyData = replyInfo.getData();
		final int time = replyData.getTime();
		UserInfo info = replyInfo.getUser();
		StringBuilder sb = new StringBuilder();
		// Reply types 0, 1 and 2 choose the wording. Any other type leaves the builder empty, so
		// the target line shows nothing.
		if (replyData.getType() == 0) {
			sb.append("回复了").append(replyData.getDestuser().getName()).append("的")
					.append("评论");
		} else if (replyData.getType() == 1) {
			sb.append("点评了").append(replyData.getDestuser().getName()).append("的")
					.append("动态");
		} else if (replyData.getType() == 2) {
			sb.append("回复了").append(replyData.getDestuser().getName()).append("的")
					.append("回复");
		}
		Spanned changeColor = StringUtil.changeColor(sb.toString(),
				new String[] { "回复了", "的", "点评了" },
				context.getResources().getColor(R.color.text_color_gray));
		reply_tv_nickname.setText(info.getName());
		reply_tv_target.setText(changeColor);
		if (info.getUsertype() == 100) {
			bt_teacher_v.setVisibility(View.VISIBLE);
		} else {
			bt_teacher_v.setVisibility(View.GONE);
		}
		iv_userHeader.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mcontext,
						MycenterFriendsDetailActivity.class);
				intent.putExtra("shelfno", info.getShelfno());
				mcontext.startActivity(intent);
			}
		});
		reply_time.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built from the reply view's own context rather than the stored
				// one, so this also works on the cache path, where the context field is never set.
				final DiscussDialog dialog = new DiscussDialog(
						reply_time.getContext());
				dialog.show("评论", new DiscussDialog.FinishedListener() {

					@Override
					public void finished(String text) {
						Action action = DynamicActionFactory.replyReply(
								Integer.valueOf(params), text, TAG);
						RequestManager.execute(action);
					}
				});
			}
		});
		reply_tv_content.setText(ExpressionUtil.getExpressionString(context,
				replyData.getText()));

		iv_userHeader.setTag(info.getShelfno());
		HeaderLoderFactory.createLoader(info, iv_userHeader);
		timeTv.setText(TimeUtil.getTime(time));
		String comefrom = UserInfoUtils.getDeviceType(replyInfo.getData()
				.getDevicetype());
		SpannableString span1 = new SpannableString(comefrom);
		// This uses the same index-3 rule as the header: the device text needs at least three
		// characters, or setSpan throws.
		span1.setSpan(new ForegroundColorSpan(context.getResources().getColor(
				R.color.reply_text_color)), 3, comefrom.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		source.setText(span1);
		Logger.i(TAG, "Called ");

	}

	// 获取回复信息成功后 调用此方法
	public void onEventMainThread(Action event) {
		if (event.reqid == ReqID.GET_REPLY) {
			if (TAG.equals(event.tag)) {
				ReplyInfo replyInfo = (ReplyInfo) event.t;
				// Caching happens before binding, so later binds of the same id skip the network
				// even if this row has moved on.
				map.put(params, replyInfo);
				Set<Entry<String, ReplyInfo>> entrySet = map.entrySet();
				Iterator<Entry<String, ReplyInfo>> iterator = entrySet
						.iterator();
				while (iterator.hasNext()) {
					Entry<String, ReplyInfo> entry = iterator.next();
					ReplyInfo value = entry.getValue();
					Logger.i(TAG, entry.getKey());
				}
				// If the row was rebound before the response arrived, its tag now points to a
				// newer loader. The response then only fills the cache and leaves the row
				// untouched.
				if (reply_tv_nickname.getTag() == this) {
					setValue(reply_tv_nickname, reply_time, reply_tv_content,
							iv_userHeader, context, replyInfo, timeTv, source,
							bt_teacher_v, reply_tv_target);
				}
				// The loader unregisters whether or not it bound the row, so each loader handles
				// one response.
				Controller.eventBus.unregister(this);
			}
		}

	}

}
