/*
 * Shows a book summary in the reader menu: name, authors, publisher, publication time, cover and
 * brief text. On the first onCreateView it injects the annotated view fields, then send issues a
 * book-data action and a book-resource action, both tagged with TAG. Replies reach
 * onEventMainThread, which passes each one to both helpers, and each helper acts only on its own
 * request id, so the replies may arrive in either order. The retained instance keeps the view, so
 * the requests are sent only once.
 */
package cn.mibetia.androidpad.fragment.read.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookData;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.net.loader.BookCoverLoaderFactory;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.jalrenex.TimeUtil;

import java.util.List;

public class SummaryFragment extends BaseFragment
{
	public final static String TAG = SummaryFragment.class.getName();
	@ViewInject(R.id.read_menu_summary_tv_name)
	private TextView read_menu_summary_tv_name;
	@ViewInject(R.id.detail_tv_author)
	private TextView detail_tv_author;
	@ViewInject(R.id.detail_tv_publisher)
	private TextView detail_tv_publisher;
	@ViewInject(R.id.detail_tv_datetime)
	private TextView detail_tv_datetime;
	@ViewInject(R.id.iv_book_img)
	private ImageView iv_book_img;
	@ViewInject(R.id.read_menu_summary_tv_content)
	private TextView read_menu_summary_tv_content;

	private ScrollView view;
	private String guid;
	private Activity context;

	public SummaryFragment() {}	
	public static SummaryFragment newInstance(){
		return new SummaryFragment();
    }
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setRetainInstance(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The cached view is reused across re-creations, so the injection and the requests are not
		// repeated.
		if (view == null) {
			//获取传递过来的参数
			guid = getArguments().getString("guid");

			view = (ScrollView) View.inflate(context.getApplicationContext(), R.layout.read_menu_summary, null);
			// The annotated fields stay null until this runs, so it must come before send, whose
			// replies write into them.
			ViewUtils.inject(this, view);
			
			send();
		}
		return view;
	}
	private void send() {
		//_101 获取每本书
		String guids = StringUtil.toDQMStringArray(new String[] { guid });
		// The book-data request takes the guid in the list form built from a one-element array.
		// The resource request below takes the bare guid.
		Action bookDataAction = BookDataActionFactory.createGetBookDataAction(guids, TAG);
		RequestManager.execute(bookDataAction);
		
		//_102 资源	
		Action bookResourceAction = BookDataActionFactory.createGetBookResourceAction(guid,TAG);
		RequestManager.execute(bookResourceAction);
		
	}

	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		if (TAG.equals(event.tag)) {
			// Both helpers see every event with this tag, and each one ignores request ids it does
			// not handle.
			setBookDataInfo(event);
			getBookResource(event);
		}
	}

	private void getBookResource(Action event) {
		if (event.reqid== ReqID.GET_BOOK_RESOURCE&&event.t!=null) {
			BookResource bookResource = (BookResource) event.t;
			// 文字格式化
			String formatString = StringUtil.formatString(bookResource.getBrief());
			read_menu_summary_tv_content.setText(formatString);
		}
	}

	private void setBookDataInfo(Action event) {
		// The result is used only when the request succeeded. Only the first book in the returned
		// list is shown.
		if (event.reqid==ReqID.GET_BOOK_DATA&&event.error==0) {
			List<BookData> list = (List<BookData>) event.t;
			if (list.size() > 0) {
				BookData bookData = list.get(0);
				if (bookData != null) {
					read_menu_summary_tv_name.setText(bookData.getName());
					StringBuilder sb = new StringBuilder();
					// Strips quotes and brackets from the authors text. For example, ["A","B"]
					// becomes A,B, which is then followed by the suffix appended below.
					String authors=bookData.getAuthors().replace("\"","").replace("[","").replace("]","");
					sb.append(authors).append("等");
					detail_tv_author.setText(sb.toString());
					detail_tv_publisher.setText(bookData.getPress());
					// presstime is turned into a string by concatenation before
					// TimeUtil.getStrTime formats it.
					String strTime = TimeUtil.getStrTime(""+bookData.getPresstime());
					detail_tv_datetime.setText(strTime);
					// 显示图片
					BookCoverLoaderFactory.createLoader(bookData.getGuid(),iv_book_img);
				}
			}
		}
	}
}
