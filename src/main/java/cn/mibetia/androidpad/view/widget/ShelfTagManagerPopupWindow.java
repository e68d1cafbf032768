/*
 * Shows a popup that lists the user's shelf tags in a drag-sort list and lets the user pick,
 * create, rename, delete or reorder them. Two header buttons switch between create mode and edit
 * mode, and each one disables the other while it is active. Every change is sent through
 * RequestManager marked with TAG. The replies arrive through Controller.eventBus and go to
 * onEventMainThread, which registers in the constructor and unregisters in dismiss. A delete takes
 * two round trips: first it asks for the books in the tag, then it confirms and deletes. The
 * result and any tag chosen are posted to ShelfFragment.
 */
package cn.mibetia.androidpad.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.UIReqID;
import cn.mibetia.androidpad.action.factory.ShelfActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.UserBook;
import cn.mibetia.androidpad.db.bean.UserTag;
import cn.mibetia.androidpad.fragment.shelf.ShelfFragment;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.util.StringUtil;
import cn.mibetia.lexin.R;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mobeta.android.dslv.DragSortListView;
import com.jalrenex.phone.PhoneStateUtil;
import com.jalrenex.widget.holder.ViewHolder;

import java.util.List;

public class ShelfTagManagerPopupWindow extends PopupWindow {

	private static final String TAG = ShelfTagManagerPopupWindow.class.getName();

	private View view;
	private Context context;
	private List<UserTag> list;
	@ViewInject(value = R.id.shelf_tag_manger_list)
	private DragSortListView lv;
	private ArrayAdapter<UserTag> adapter;
	@ViewInject(value = R.id.shelf_tag_mangager_create)
	private TextView shelf_tag_mangager_create;
	@ViewInject(value = R.id.shelf_tag_mangager_edit)
	private TextView shelf_tag_mangager_edit;
	/**
	 * isModify and isCreate mark the two modes. Item clicks, renames and the row layout in getView
	 * all depend on them.
	 */
	private boolean isModify = false;
	private boolean isCreate = false;
	/**
	 * Placeholder row for a tag being created. Its localid of -1 is what makes the adapter show it
	 * as an empty input field.
	 */
	private UserTag newUt;
	/**
	 * et, name and currentPostion describe the field in edit mode that last gained focus: the
	 * field itself, its text at that moment, and its row.
	 */
	private EditText et;
	/**
	 * The tag whose delete button was pressed last. The reply handlers read it when the book-count
	 * reply and the delete reply arrive.
	 */
	protected UserTag item;
	/**
	 * Input field of the placeholder row, set by the adapter; createTag reads the new name from
	 * it.
	 */
	private EditText currentEt;
	private String newTagName;
	private String name;
	private int currentPostion;

	/**
	 * The list is handed straight to the ArrayAdapter, so inserting, removing and reordering here
	 * change the caller's list as well.
	 */
	private ShelfTagManagerPopupWindow(Context context, List<UserTag> list) {
		super(context);
		this.context = context;
		this.list = list;
		view = View.inflate(context, R.layout.shelf_tag_manager_layout, null);
		ViewUtils.inject(this, view);
		init();
		initDragSortListView(context);
		// 接收添加、删除、改名分类的回复，dismiss时注销
		Controller.eventBus.register(this);
	}

	public static ShelfTagManagerPopupWindow create(Context context,
			List<UserTag> list) {
		return new ShelfTagManagerPopupWindow(context, list);
	}

	private void initDragSortListView(Context context) {
		adapter = new UserTagAdapter(context, R.id.shelf_tag_text, list);
		lv.setDropListener(onDrop);
		lv.setDragScrollProfile(ssProfile);

		lv.setAdapter(adapter);
	}

	private void init() {
		setContentView(view);
		setWidth(context.getResources().getDimensionPixelSize(
				R.dimen.shelf_tag_manager_layout_width));
		setHeight(context.getResources().getDimensionPixelSize(
				R.dimen.shelf_tag_manager_layout_height));
		setAnimationStyle(R.style.bookstore_sort_anim);
		setOutsideTouchable(true);
		setFocusable(true);
	}

	/**
	 * With no offsets given, the popup appears directly below the anchor.
	 */
	@Override
	public void showAsDropDown(View mAncorView) {
		showAsDropDown(mAncorView, 0, 0);
	}

	class ShelfTagItemOnFocusChangeListener implements View.OnFocusChangeListener {
		private int position;

		public ShelfTagItemOnFocusChangeListener(int position) {
			this.position = position;
		}

		/**
		 * Gaining focus records the starting text so an unchanged name can be recognised later.
		 * Losing focus tries to save the rename for this row.
		 */
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				currentPostion = position;
				et = (EditText) v;
				name = ((EditText) v).getText().toString();
			} else {
				modifyTagName(v, position);

			}
		}

	}

	@OnClick(value = R.id.shelf_tag_mangager_create)
	public void createTag(View v) {

		// First press: inserts the placeholder at index 1, below the first row, and turns the edit
		// button off.
		if (!isCreate) {
			newUt = new UserTag();
			newTagName = "新建分类";
			newUt.setName(newTagName);
			newUt.setLocalid(-1);
			adapter.insert(newUt, 1);
			Logger.i(TAG, newUt.getName());
			shelf_tag_mangager_create.setText("完成");
			shelf_tag_mangager_edit.setClickable(false);
			shelf_tag_mangager_edit
					.setTextColor(context.getResources().getColor(
							R.color.shelf_tag_mangager_unuse));

			isCreate = true;
		} else {
			// Second press: checks the typed name. The placeholder stays at index 1 with localid
			// -1 until addTagResponse fills it in from the reply.
			newTagName = currentEt.getText().toString();
			if (TextUtils.isEmpty(newTagName)) {
				show("请输入新建分类名称！");
			} else if (newTagName.length() > 14) {
				show("新建书架名不能大于14个字符！");
			} else if (checkRepeatName(newTagName)) {
				show("分类名称不能重复！");
			} else {
				Action action = ShelfActionFactory.addTag(newTagName, TAG);
				RequestManager.execute(action);
				PhoneStateUtil.closeBoard(currentEt, context);
				currentEt.setFocusable(false);
				shelf_tag_mangager_create.setText("新建分类");
				shelf_tag_mangager_edit.setClickable(true);
				shelf_tag_mangager_edit.setTextColor(context.getResources()
						.getColor(R.color.shlef_text));

				isCreate = false;

			}
		}

	}

	/**
	 * Skips the placeholder by identity, so only existing tags count. With the names [全部,
	 * placeholder, 小说], typing 小说 returns true.
	 */
	private boolean checkRepeatName(String newTagName) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != newUt && list.get(i).getName().equals(newTagName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void dismiss() {

		// An unfinished placeholder is removed so that it does not stay in the caller's list after
		// the popup closes.
		if (newUt != null) {
			if (isCreate) {
				adapter.remove(newUt);
			}
		}
		// Registration happens once in the constructor, so the check keeps a second dismiss from
		// unregistering twice.
		if (Controller.eventBus.isRegistered(this)) {
			Controller.eventBus.unregister(this);
		}
		super.dismiss();

	}

	@OnClick(value = R.id.shelf_tag_mangager_edit)
	public void editTag(View v) {
		if (!isModify) {
			shelf_tag_mangager_edit.setText("完成");
			shelf_tag_mangager_create.setClickable(false);
			shelf_tag_mangager_create.setTextColor(context.getResources()
					.getColor(R.color.shelf_tag_mangager_unuse));

			isModify = true;
		} else {

			shelf_tag_mangager_edit.setText("编辑分类");
			shelf_tag_mangager_create.setClickable(true);
			shelf_tag_mangager_create.setTextColor(context.getResources()
					.getColor(R.color.shlef_text));
			// The focused field may not have lost focus yet, so its rename is saved here. This
			// must run before isModify is cleared, because modifyTagName ignores changes when edit
			// mode is off.
			if (et != null) {
				modifyTagName(et, currentPostion);
				et = null;
			}

			isModify = false;
		}
		// Redraws every row, because the row layout depends on the mode.
		adapter.notifyDataSetChanged();
	}

	private void modifyName(String modifyName, UserTag item) {
		Action action = ShelfActionFactory.modifyTagName(modifyName,
				item.getLocalid(), TAG);
		RequestManager.execute(action);
	}

	/**
	 * Saves only real changes to an existing tag in edit mode. It silently skips a name that
	 * matches the one recorded on focus, and any change made in create mode. The local item is
	 * renamed before the request is sent.
	 */
	private void modifyTagName(View v, int position) {

		String modifyName = ((EditText) v).getText().toString();
		if (TextUtils.isEmpty(modifyName)) {
			show("标签名不能为空！");
		} else if (modifyName.length() > 14) {
			show("新建书架名不能大于14个字符！");
		} else if (modifyName.equals(name)) {

		} else if (isCreate) {

		} else if (!isModify) {

		} else {
			UserTag item = adapter.getItem(position);
			item.setName(modifyName);
			modifyName(modifyName, item);
		}
	}

	/**
	 * Every helper checks its own request id, so passing each reply to all four is harmless.
	 */
	public void onEventMainThread(Action event) {
		if (event.tag == TAG) {
			addTagResponse(event);
			delTagResponse(event);
			modifyTagNameResponse(event);
			getBooksByTagId(event);
		}
	}

	/**
	 * event.t holds the books filed under the pending tag. If there are any, the user must confirm
	 * with the count shown; otherwise the tag is deleted at once. In both cases the row is removed
	 * locally before the request goes out.
	 */
	private void getBooksByTagId(Action event) {
		if (event.reqid == EngineID.GET_LOCALBOOK_BY_TAGID) {
			@SuppressWarnings("unchecked")
			List<UserBook> list = (List<UserBook>) event.t;
			if (list.size() > 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(
						"当前书架内有" + list.size() + "图书，是否确定删除？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										adapter.remove(item);
										Action action = ShelfActionFactory
												.delTag(item.getLocalid(),TAG);
										RequestManager.execute(action);
									}
								}).setNegativeButton("取消", null).show();
			} else {
				adapter.remove(item);
				Action action = ShelfActionFactory.delTag(item.getLocalid(),TAG);
				RequestManager.execute(action);
			}
		}

	}

	private void modifyTagNameResponse(Action event) {
		if (event.reqid == ReqID.MODIFY_TAG_NAME) {
			if (event.error == 0) {
				show("修改名称成功！");
			}

		}

	}

	private void delTagResponse(Action event) {
		if (event.reqid == ReqID.DEL_TAG) {
			if (event.error == 0) {
				show("删除成功！");
				// Tells ShelfFragment which tag was deleted so it can update its own view.
				Action action = ResponseFactory.create(
						UIReqID.UI_SHELF_TAG_CHANGE_DEL, item,
						ShelfFragment.class.getName());
				Controller.eventBus.post(action);
			}
		}

	}

	private void addTagResponse(Action event) {
		if (event.reqid == ReqID.ADD_TAG) {
			if (event.error == 0) {
				if (event.t != null) {
					// The placeholder is assumed to still be at index 1. It takes the stored id
					// and name from the reply, and from then on the adapter draws it as a normal
					// row.
					UserTag t = (UserTag) event.t;
					UserTag item = list.get(1);
					item.setLocalid(t.getLocalid());
					item.setName(t.getName());
					show("添加成功！");
					adapter.notifyDataSetChanged();

				}
			}
		}

	}

	private void show(String text) {
		PromptManager.showToast(context, text);

	}

	class UserTagAdapter extends ArrayAdapter<UserTag> {

		public UserTagAdapter(Context context, int textViewResourceId,
				List<UserTag> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are reused, so every branch below sets or resets the visibility, text, focus
			// and listeners of each field.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.shelf_tag_list_item, null);
			}
			final EditText shelf_tag_text = ViewHolder.get(convertView,
					R.id.shelf_tag_text);
			final TextView shelf_tag_del = ViewHolder.get(convertView,
					R.id.shelf_tag_del);
			final TextView shelf_tag_drag = ViewHolder.get(convertView,
					R.id.shelf_tag_drag);
			final TextView shelf_tag_bookcount = ViewHolder.get(convertView,
					R.id.shelf_tag_bookcount);
			onCreateSetting(position, shelf_tag_text, shelf_tag_bookcount);
			onModifySetting(shelf_tag_text, shelf_tag_del, shelf_tag_drag,
					position, shelf_tag_bookcount);
			changeShelf(shelf_tag_bookcount, position, shelf_tag_text);
			return convertView;
		}

		private void changeShelf(TextView shelf_tag_bookcount,
				final int position, final EditText shelf_tag_text) {

			// Outside both modes, tapping a tag's name or its book count selects that tag for
			// ShelfFragment and closes the popup.
			shelf_tag_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isCreate && !isModify) {
						UserTag ut = list.get(position);
						Action action = ResponseFactory.create(
								UIReqID.UI_SHELF_TAG_CHANGE, ut,
								ShelfFragment.class.getName());
						Controller.eventBus.post(action);
						dismiss();
					}
				}
			});
			shelf_tag_bookcount.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isCreate && !isModify) {
						UserTag ut = list.get(position);
						Action action = ResponseFactory.create(
								UIReqID.UI_SHELF_TAG_CHANGE, ut,
								ShelfFragment.class.getName());
						Controller.eventBus.post(action);
						dismiss();
					}
				}
			});
		}

		private void onCreateSetting(int position, EditText shelf_tag_text,
				TextView shelf_tag_bookcount) {
			// The placeholder row becomes a focused, empty input with the placeholder's name as
			// its hint, and the soft keyboard opens. Other rows show their name and book count and
			// cannot take focus.
			if (getItem(position).getLocalid() == -1) {
				currentEt = shelf_tag_text;
				shelf_tag_text.setHint(getItem(position).getName());
				shelf_tag_text.setFocusable(true);
				shelf_tag_text.setFocusableInTouchMode(true);
				shelf_tag_text.requestFocus();
				shelf_tag_text.setText("");
				PhoneStateUtil.showSoftKeyBroad(context, shelf_tag_text);

			} else {
				shelf_tag_text.setText(getItem(position).getName());
				shelf_tag_text.setFocusable(false);
				shelf_tag_bookcount.setText(String.valueOf(getItem(position)
						.getBookCount()));
			}
		}

		private void onModifySetting(EditText shelf_tag_text,
				TextView shelf_tag_del, TextView shelf_tag_drag,
				final int position, TextView shelf_tag_bookcount) {
			// In edit mode every row except the first shows its delete and drag handles, hides its
			// count and becomes editable. Row 0 therefore can never be deleted, renamed or dragged
			// by its handle.
			if (isModify && position != 0) {
				if (position != 0) {
					shelf_tag_del.setLayoutParams(getParams(shelf_tag_text));
					shelf_tag_del.setVisibility(View.VISIBLE);
					shelf_tag_drag.setVisibility(View.VISIBLE);
					shelf_tag_bookcount.setVisibility(View.INVISIBLE);
					shelf_tag_text
							.setOnFocusChangeListener(new ShelfTagItemOnFocusChangeListener(
									position));
					shelf_tag_text.setText(getItem(position).getName());
					shelf_tag_text.setFocusable(true);
					shelf_tag_text.setFocusableInTouchMode(true);

				}
			} else {
				shelf_tag_del.setVisibility(View.GONE);
				shelf_tag_drag.setVisibility(View.GONE);
				shelf_tag_text.setOnFocusChangeListener(null);
				shelf_tag_bookcount.setVisibility(View.VISIBLE);
			}

			// Deletion does not happen here. The click records the tag and asks for its books, and
			// getBooksByTagId finishes the job when the reply arrives.
			shelf_tag_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item = adapter.getItem(position);
					adapter.notifyDataSetChanged();
					Action action = ShelfActionFactory.getLocalBookByTagId(
							item.getLocalid(), TAG);
					RequestManager.execute(action);
				}
			});

		}

		/**
		 * Copies the text field's params, then gives the delete button a square size
		 * (shelf_tag_del_width on both sides) and a left margin, centred vertically.
		 */
		private RelativeLayout.LayoutParams getParams(EditText shelf_tag_text) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					shelf_tag_text.getLayoutParams());
			params.width = context.getResources().getDimensionPixelSize(
					R.dimen.shelf_tag_del_width);
			params.height = context.getResources().getDimensionPixelSize(
					R.dimen.shelf_tag_del_width);
			params.leftMargin = context.getResources().getDimensionPixelSize(
					R.dimen.shelf_tag_del_marginLeft);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			return params;
		}

	}

	/**
	 * Moves the dragged tag inside the shared list, then sends the full new order as a string
	 * built from each tag's local id. For example, dropping from 3 to 1 removes index 3 and
	 * reinserts it at index 1.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			UserTag item = adapter.getItem(from);
			adapter.notifyDataSetChanged();
			for (int i = 0; i < list.size(); i++) {
				Logger.i(TAG, list.get(i).getLocalid() + "");
			}
			adapter.remove(item);
			adapter.insert(item, to);
			String ids = StringUtil.toString(list, "getLocalid");
			Action action = ShelfActionFactory.modifyTagOrder(ids,
					TAG);
			Logger.i(TAG, ids);

			RequestManager.execute(action);

		}
	};

	private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
		@Override
		public float getSpeed(float w, long t) {
			// Past 80% of the scroll zone the speed is the item count divided by 0.001, so 12 tags
			// give 12000. Below that it grows linearly: w of 0.5 gives 5.
			if (w > 0.8f) {
				// Traverse all views in a millisecond

				return ((float) adapter.getCount()) / 0.001f;

			} else {
				return 10.0f * w;
			}
		}
	};

}
