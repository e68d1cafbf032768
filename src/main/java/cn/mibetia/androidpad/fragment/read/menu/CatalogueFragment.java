/*
 * Catalogue panel. When its view is first built, it requests the book resource for the guid,
 * tagged with its own TAG. On the reply it parses the resource's catalog string into entries and
 * lists them with ReadCategoryAdapter, passing currentPage along. Selecting an entry posts
 * SKIP_CATAGORY with the row id to BookFragment. A retained instance and a cached view keep the
 * request to one per instance.
 */
package cn.mibetia.androidpad.fragment.read.menu;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.BookDataActionFactory;
import cn.mibetia.androidpad.buissutil.ParserCatagory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.BookResource;
import cn.mibetia.androidpad.fragment.read.BookFragment;
import cn.mibetia.androidpad.view.adapter.ReadCategoryAdapter;
import cn.mibetia.lexin.R;

public class CatalogueFragment extends BaseFragment {

	public static final String TAG = CatalogueFragment.class.getName();

	private Activity context;

	private View view;

	private ListView rmcLv;

	private String guid;
	private int currentPage;

	public static CatalogueFragment newInstance() {
		return new CatalogueFragment();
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
		if (view == null) {
			// The cast requires the root of read_menu_category to be a LinearLayout, or a
			// ClassCastException is thrown here.
			view = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.read_menu_category, null);
			rmcLv = (ListView) view.findViewById(R.id.read_menu_lv);
			Bundle bundle = getArguments();
			guid = bundle.getString("guid");
			// Reads as 0 when the menu did not supply it.
			currentPage = bundle.getInt("currentPage");
			send();
		}
		return view;
	}

	private void send() {
		Action bookResourceAction = BookDataActionFactory
				.createGetBookResourceAction(guid, TAG);
		RequestManager.execute(bookResourceAction);
	}

	@Override
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		// Events carrying other tags are meant for other subscribers and are ignored.
		if (TAG.equals(event.tag)) {
			getBookResource(event);
		}
	}

	private void getBookResource(Action event) {
		// A reply with a null payload is ignored, leaving the list without an adapter.
		if (event.reqid == ReqID.GET_BOOK_RESOURCE
				&& event.t != null) {
			BookResource bookResource = (BookResource) event.t;
			String catalog = bookResource.getCatalog();
			rmcLv.setAdapter(new ReadCategoryAdapter(context, ParserCatagory
					.paserCatagory(catalog), currentPage));
			rmcLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The row id is sent, not the position, so the target is whatever
					// ReadCategoryAdapter.getItemId returns for that row, narrowed to int.
					int idi = (int) id;
					Controller.eventBus.post(ResponseFactory.create(
							UIReqID.SKIP_CATAGORY, idi,
							BookFragment.TAG));
				}
			});
		}
	}
}
