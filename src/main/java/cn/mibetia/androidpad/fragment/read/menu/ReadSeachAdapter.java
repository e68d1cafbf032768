/*
 * Adapter for search results. Each PageInfo row shows its formatted page number as the title and
 * its text with every search word in red. Tapping a row posts two SKIP_SEACH events. The first
 * sends pdfno to BookFragment. The second sends pdfno with the match offsets to HightLightView.
 * Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.mibetia.androidpad.fragment.read.menu;

import android.content.Context;
import android.graphics.Color;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.buissutil.ParserPdfToPage;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.PageInfo;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.androidpad.view.widget.read.HightLightView;
import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.List;

public class ReadSeachAdapter extends BaseAdapter {
	private Context context;
	private List<PageInfo> seach;
	private String ss;

	public ReadSeachAdapter(Context context, List<PageInfo> seach, String ss) {
		this.context = context;
		this.seach = seach;
		this.ss = ss;
	}

	@Override
	public int getCount() {
		return seach.size();
	}

	@Override
	public boolean hasStableIds() {
		return false;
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
		ViewHolder vh = null;
		View view = null;
		// A recycled row already carries its holder, set in the inflation branch below, so only
		// new rows pay for findViewById.
		if (convertView != null) {
			view = convertView;
			vh = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.read_menu_seach_item, null);
			vh = new ViewHolder();
			vh.read_menu_seach_tv_title = (TextView) view
					.findViewById(R.id.read_menu_seach_tv_title);
			vh.read_menu_seach_tv_content = (TextView) view
					.findViewById(R.id.read_menu_seach_tv_content);
			view.setTag(vh);
		}
		PageInfo pi = seach.get(position);
		List<double[]> pdfnoinfo = pi.pdfnoinfo;
		final int pdfno = pi.pdfno;
		// The cast requires PageInfo.offsets to be an ArrayList, or a ClassCastException is thrown
		// here.
		final ArrayList<Integer> offsets = (ArrayList<Integer>) pi.offsets;
		String pdfStr = ParserPdfToPage.parserPdf(pdfno, false);
		vh.read_menu_seach_tv_title.setText(pdfStr);
		// The query is split on single spaces and each part is coloured separately. Example: "java
		// thread" gives ["java", "thread"]. A double space yields an empty part.
		String[] split = ss.split(" ");
		Spanned str = StringUtil.changeColor(pi.text, split, Color.RED);
		vh.read_menu_seach_tv_content.setText(str);
		// A new listener is set on every bind, so a recycled row sends this position's pdfno and
		// offsets, not those of the row it last showed.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object[] highlightArgs = { pdfno, offsets };
				// The page jump is posted before the highlight request, which carries the page
				// number and offsets as one Object array.
				Controller.eventBus.post(ResponseFactory.create(
						UIReqID.SKIP_SEACH, pdfno,
						BookFragment.TAG));
				Controller.eventBus.post(ResponseFactory.create(
						UIReqID.SKIP_SEACH, highlightArgs,
						HightLightView.TAG));

			}
		});
		return view;
	}

	static class ViewHolder {
		TextView read_menu_seach_tv_title, read_menu_seach_tv_content;
	}

	/**
	 * Stored and exposed through its getter and setter. getView reaches the highlight view through
	 * the event bus instead.
	 */
	private OnHightLightText onHightLightText;

	public OnHightLightText getOnHightLightText() {
		return onHightLightText;
	}

	public void setOnHightLightText(OnHightLightText onHightLightText) {
		this.onHightLightText = onHightLightText;
	}

	public interface OnHightLightText {
		public void setOnHightList(int pdfno, List<Integer> offsets);
	}

}
