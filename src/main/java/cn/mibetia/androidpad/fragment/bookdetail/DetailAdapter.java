/*
 * Shows a list of reply ids as rows inflated from reply_items, reusing convertView when one is
 * given. Each bind passes the row's widgets to a new CollectLoader, which fills them from its
 * cache or after a network response. getItem and getItemId return constants, so the only link
 * between a position and a reply is the id list.
 */
package cn.mibetia.androidpad.fragment.bookdetail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.view.widget.SapnnableTextView;
import cn.mibetia.lexin.R;

import com.jalrenex.widget.holder.ViewHolder;

import java.util.List;

public class DetailAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The adapter keeps a reference to the caller's list, and getCount reads its size on each
	 * call.
	 */
	private List<Integer> replyInfos;
	private UserInfo info;

	public DetailAdapter(Context context, List<Integer> replyInfos) {
		this.context = context;
		this.replyInfos = replyInfos;
	}

	@Override
	public int getCount() {
		return replyInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.reply_items, null);
		}
		ImageView iv_userHeader = ViewHolder.get(convertView,
				R.id.reply_user_header);
		TextView reply_tv_nickname = ViewHolder.get(convertView,
				R.id.reply_tv_nickname);
		SapnnableTextView reply_tv_content = ViewHolder.get(convertView,
				R.id.reply_tv_content);
		TextView reply_btn = ViewHolder.get(convertView, R.id.reply_btn);
		Button bt_teacher_v = ViewHolder.get(convertView, R.id.bt_teacher_v);
		TextView time = ViewHolder.get(convertView, R.id.time);
		TextView source = ViewHolder.get(convertView, R.id.source);
		TextView reply_tv_target = ViewHolder.get(convertView,
				R.id.reply_tv_target);
		// Unboxing the element means a null entry in the list would throw here.
		int id = (replyInfos.get(position));
		// A new loader is made for every bind. A cached id fills the row immediately, and any
		// other id fills it when its response arrives, if the row is not bound again before.
		CollectLoader loader = new CollectLoader();
		loader.setParams(id, reply_tv_nickname, reply_btn, reply_tv_content,
				iv_userHeader, context, time, source, bt_teacher_v,
				reply_tv_target);
		return convertView;
	}
}
