/*
 * A side menu for the reading screen, made of a row of radio buttons. Each button swaps a child
 * panel into read_menu_ll_content and moves the highlight to itself. The guid, currentPage, zone
 * and mycount arguments are read once, when the view is first built, and copied into each child's
 * argument bundle. changeRbBackground keeps one button at a time on its selected drawable by
 * tracking checkRb. It needs backgrouds filled and checkRb set before the first switch, and
 * onCreateView does both in that order. Tapping last_ll removes the whole menu.
 */
package cn.mibetia.androidpad.fragment.read;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.fragment.read.menu.BookMarkFragment;
import cn.mibetia.androidpad.fragment.read.menu.CatalogueFragment;
import cn.mibetia.androidpad.fragment.read.menu.SeachFragment;
import cn.mibetia.androidpad.fragment.read.menu.SignFragment;
import cn.mibetia.androidpad.fragment.read.menu.SummaryFragment;
import cn.mibetia.androidpad.fragment.read.menu.discuss.CommentFragment;
import cn.mibetia.androidpad.fragment.read.menu.postil.PotailFragment;
import cn.mibetia.androidpad.fragment.read.menu.zone.PotailZoneFragment;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ReadMenuFragment extends BaseFragment {

	public static final String TAG = ReadMenuFragment.class.getName();

	@ViewInject(R.id.book_menu_tv_potail)
	private RadioButton book_menu_tv_annotate;

	@ViewInject(R.id.book_menu_tv_discuss)
	private RadioButton book_menu_tv_discuss;

	@ViewInject(R.id.book_menu_tv_summary)
	private RadioButton book_menu_tv_summary;

	@ViewInject(R.id.book_menu_tv_catalogue)
	private RadioButton book_menu_tv_catalogue;

	@ViewInject(R.id.book_menu_tv_drawline)
	private RadioButton book_menu_tv_drawline;

	@ViewInject(R.id.book_menu_tv_bookmark)
	private RadioButton book_menu_tv_bookmark;

	@ViewInject(R.id.book_menu_tv_seach)
	private RadioButton book_menu_tv_seach;
	@ViewInject(R.id.book_menu_tv_zone_potail)
	private RadioButton book_menu_tv_zone_annotation;

	@ViewInject(R.id.read_menu_ll_content)
	private LinearLayout read_menu_ll_content;


	@ViewInject(R.id.last_ll)
	private LinearLayout last_ll;
	/**
	 * Maps each button's view id to a pair of drawable ids: index 0 is the normal look and index 1
	 * the selected look. A button without an entry gives null here and fails in
	 * changeRbBackground.
	 */
	private SparseArray<int[]> backgrouds = new SparseArray<int[]>();

	/**
	 * The button currently drawn with its selected background.
	 */
	private RadioButton checkRb;
	private String guid;
	private View view;

	private int currentPage;
	private int zone, mycount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		// The view is cached across onCreateView calls, so reading the arguments, injecting and
		// seeding checkRb happen only once. Later calls reuse the existing view and the highlight
		// it already has.
		if (view == null) {
			view = inflater.inflate(R.layout.read_menu, container, false);
			Bundle arguments = getArguments();
			// getArguments must not be null. Missing int keys read as 0, so a bundle without
			// "zone" takes the catalogue branch below.
			guid = arguments.getString("guid");
			currentPage = arguments.getInt("currentPage");
			zone = arguments.getInt("zone");
			mycount = arguments.getInt("mycount");
			// Injection must run before checkRb is assigned, because that assignment reads an
			// injected field.
			ViewUtils.inject(this, view);
			initRadioButtonGround();
			// Seeding checkRb with the catalogue button means the first skipCatalog call, which
			// passes that same button, sees v == checkRb and changes no backgrounds.
			checkRb = book_menu_tv_catalogue;
		}
		// checkRb starts as the catalogue button when the view is first inflated, and otherwise
		// keeps the button still highlighted. With zone 0, the catalogue panel opens and takes the
		// highlight, and the zone button is hidden. Otherwise the zone panel opens, the zone button
		// takes the selected drawable and the previously checked button the normal one.
		if (zone == 0) {
			skipCatalog(book_menu_tv_catalogue);
			book_menu_tv_zone_annotation.setVisibility(View.INVISIBLE);
		} else {
			showPotailZone(book_menu_tv_zone_annotation);
		}
		return view;
	}

	/**
	 * Keys are view ids, matched in changeRbBackground through v.getId(). The order of the puts
	 * does not matter.
	 */
	private void initRadioButtonGround() {

		backgrouds.put(R.id.book_menu_tv_summary, new int[] {
				R.drawable.read_menu_summary,
				R.drawable.read_menu_summary_selected });
		backgrouds.put(R.id.book_menu_tv_catalogue, new int[] {
				R.drawable.read_menu_catalogue,
				R.drawable.read_menu_catalogue_selected });
		backgrouds.put(R.id.book_menu_tv_drawline, new int[] {
				R.drawable.read_menu_drawline,
				R.drawable.read_menu_drawline_selected });
		backgrouds.put(R.id.book_menu_tv_bookmark, new int[] {
				R.drawable.read_menu_bookmark,
				R.drawable.read_menu_bookmark_selected });
		backgrouds.put(R.id.book_menu_tv_seach, new int[] {
				R.drawable.read_menu_seach,
				R.drawable.read_menu_seach_selected });
		backgrouds.put(R.id.book_menu_tv_potail, new int[] {
				R.drawable.read_menu_potial,
				R.drawable.read_menu_potial_selected });
		backgrouds.put(R.id.book_menu_tv_discuss, new int[] {
				R.drawable.read_menu_discuss,
				R.drawable.read_menu_discuss_selected });
		backgrouds.put(R.id.book_menu_tv_zone_potail, new int[] {
				R.drawable.read_menu_zone_potial,
				R.drawable.read_menu_zone_potial_selected });
	}

	/**
	 * Returns at once when v is already the checked button. Otherwise v gets bgIds[1], the old
	 * button gets its bgIds[0], and checkRb moves to v. Example: with catalogue checked, tapping
	 * bookmark gives bookmark read_menu_bookmark_selected, returns catalogue to
	 * read_menu_catalogue, and sets checkRb to bookmark. The cast means v must be one of the radio
	 * buttons.
	 */
	public void changeRbBackground(View v) {
		if (v != checkRb) {
			int[] bgIds = backgrouds.get(v.getId());

			v.setBackgroundDrawable(context.getResources().getDrawable(
					bgIds[1]));
			bgIds = backgrouds.get(checkRb.getId());

			checkRb.setBackgroundDrawable(context.getResources().getDrawable(
					bgIds[0]));
			checkRb = (RadioButton) v;
		}
	}

	/**
	 * Summary, sign, bookmark, search, annotation and discussion panels receive only the guid.
	 */
	@OnClick(R.id.book_menu_tv_summary)
	public void onClickSummary(View v) {
		SummaryFragment summaryFragment = SummaryFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		summaryFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, summaryFragment);
		changeRbBackground(v);
	}

	/**
	 * Takes the same path as the catalogue panel opened on creation.
	 */
	@OnClick(R.id.book_menu_tv_catalogue)
	public void onClickCatalogue(View v) {

		skipCatalog(v);

	}

	/**
	 * Registering a click handler makes the content container clickable, so taps on empty panel
	 * area are handled here and go no further.
	 */
	@OnClick(R.id.read_menu_ll_content)
	public void readMenuLlContent(View v) {
	}

	/**
	 * The catalogue also receives currentPage, which it hands to its list adapter.
	 */
	private void skipCatalog(View v) {
		CatalogueFragment catalogeFragment = CatalogueFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		bundle.putInt("currentPage", currentPage);
		catalogeFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, catalogeFragment);
		changeRbBackground(v);
	}

	@OnClick(R.id.book_menu_tv_drawline)
	public void onClickDrawLine(View v) {
		SignFragment signFragment = SignFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		signFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, signFragment);
		changeRbBackground(v);
	}

	@OnClick(R.id.book_menu_tv_bookmark)
	public void onClickBookmark(View v) {
		BookMarkFragment bmkFragment = BookMarkFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		bmkFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, bmkFragment);
		changeRbBackground(v);
	}

	@OnClick(R.id.book_menu_tv_seach)
	public void onClickSeach(View v) {
		SeachFragment seachFragment = SeachFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		seachFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, seachFragment);
		changeRbBackground(v);
	}

	@OnClick(R.id.book_menu_tv_potail)
	public void onClickPotail(View v) {
		PotailFragment potailFragment = PotailFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		potailFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, potailFragment);
		changeRbBackground(v);
	}

	@OnClick(R.id.book_menu_tv_discuss)
	public void onClickDiscuss(View v) {
		CommentFragment commFragment = CommentFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		commFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, commFragment);
		changeRbBackground(v);
	}

	@OnClick(R.id.book_menu_tv_zone_potail)
	public void onClickZonePotail(View v) {
		showPotailZone(v);
	}

	/**
	 * The zone panel gets zone and mycount. It receives the current page under the key "pageno",
	 * not "currentPage" as the catalogue does.
	 */
	private void showPotailZone(View v) {
		PotailZoneFragment potailZoneFragment = PotailZoneFragment.newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("guid", guid);
		bundle.putInt("zone", zone);
		bundle.putInt("mycount", mycount);
		bundle.putInt("pageno", currentPage);
		potailZoneFragment.setArguments(bundle);
		replaceFragment(R.id.read_menu_ll_content, potailZoneFragment);
		changeRbBackground(v);
	}

	@OnClick(R.id.last_ll)
	public void onClickLast(View v) {
		// Removes this menu fragment itself, together with whatever panel is showing in its
		// container.
		removeFragment(this);

	}

}
