/*
 * Shows private-letter conversations: a list of letter contacts, the messages of the chosen
 * contact, and a dialog for writing a new letter. Every server call is built as an Action, run by
 * RequestManager and handled in onEventMainThread, which picks the branch by reqid after checking
 * the tag. Loading the contact list makes the first contact current and fetches its letters. Each
 * letters response starts a one-thread scheduler that refetches the current shelfno every 5
 * seconds; onPause and touches on the message list stop it. The fields shelfno, letterLists,
 * letterContentList, relationMap and relationInfos are shared by the handlers, the three adapters
 * and the dialogs, and sends and deletes change local lists only when their response arrives.
 */
package cn.mibetia.androidpad.fragment.mycenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.LoginActionFactory;
import cn.mibetia.androidpad.action.factory.PrivateLetterActionFactory;
import cn.mibetia.androidpad.buissutil.UserInfoUtils;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.LetterUserInfo;
import cn.mibetia.androidpad.db.bean.PrivateLetter;
import cn.mibetia.androidpad.db.bean.RelationInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.view.widget.CustomDialog;
import cn.mibetia.lexin.R;

import com.jalrenex.TimeUtil;
import com.jalrenex.phone.PhoneStateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Also serves as the click listener for the new-letter button and the bottom send button, told
 * apart by view id in onClick.
 */
public class PrivateletterFragment extends BaseFragment implements
		OnClickListener {

	/**
	 * Attached to every Action created here; onEventMainThread drops events carrying any other
	 * tag, so responses meant for other screens are ignored.
	 */
	protected static final String TAG = "PrivateletterFragment";
	/**
	 * Inflated once and returned again on later onCreateView calls, so adapters and loaded lists
	 * survive the fragment being re-added.
	 */
	private View view;
	private Context context;
	private ListView lv_contact;
	private LetterAdapter adapter;
	private List<LetterUserInfo> letterLists;
	/**
	 * Forces the contact request on the first onCreateView; after that a reload happens only while
	 * letterLists is null or empty.
	 */
	private boolean isLetterFirstInclude = true;
	/**
	 * Index into letterLists of the highlighted contact; LetterAdapter draws that row with the red
	 * corner, and alterSendPrivateDialog takes its recipient from it. Reset to 0 after pressing
	 * send.
	 */
	private int selectedPosition=0;

	private Map<String, Object> map;
	/**
	 * Last letters response; its "letters" entry is the message list, and while it is null
	 * LitterContentAdapter reports no rows.
	 */
	private Map<String, Object> letterMap;
	private EditText et_contactname;
	private EditText et_letter;
	private Button bt_sendLetter;
	private int clickItem;
	/**
	 * Letter waiting for its delete response; it is removed from letterContentList by object once
	 * DELETE_PRIVATE_LETTER succeeds.
	 */
	private PrivateLetter deletedLetter;
	/**
	 * Shelfno of the conversation on screen; getLetterContent and the 5-second poll fetch letters
	 * for it and send nothing while it is null.
	 */
	private String shelfno;
	/**
	 * Recipient of the compose dialog, taken from the highlighted contact or from a pick in the
	 * contact popup, and passed to sendPrivateLetterTo.
	 */
	private String shelfno_select;
	private LitterContentAdapter contentAdapter;

	private List<PrivateLetter> letterContentList;
	/**
	 * A new dialog is built by each alterSendPrivateDialog call and replaces this reference.
	 */
	private AlertDialog dialog;
	private EditText et_letterContent;
	private ListView lv_content;
	private ImageButton bt_select;
	private TextView text_size_control;
	private String newLettCount;
	int lastNewLetterCount = 0;
	/**
	 * Letter length limit; the counter shows charMaxNum minus the text length, so 10005 characters
	 * shows -5 and the send button refuses.
	 */
	private final int charMaxNum = 10000;

	/**
	 * Row views of the recipient popup: the contact name and a button that drops that contact from
	 * the selectable lists.
	 */
	public static class ContactHolder {
		public ImageButton delete;
		public TextView tv_name;
	}

	/**
	 * True when writing to the contact highlighted in the left list, where the recipient is fixed
	 * and the pick button hidden; false for the new-letter button, where the recipient must be
	 * picked.
	 */
	private boolean hasSelect;
	private TextView newLetter_send;
	private String newLettShelfno;
	/**
	 * Candidate recipients keyed by shelfno, merged from GloableParams.relationInfos and the class
	 * student list; keying by shelfno keeps each user once.
	 */
	Map<String, RelationInfo> relationMap = new HashMap<String, RelationInfo>();
	private ContactAdapter contactadapter;

	private PopupWindow pop;
	Map<String, Object> users;

	/**
	 * Scheduler for the conversation poll; null means no poll is running, and getLetters, onResume
	 * and the touch handler test that before starting or stopping it.
	 */
	private ScheduledExecutorService service;
	private PopupWindow pop_select;
	private UserInfoUtils util;

	private List<RelationInfo> friAndCare;
	/**
	 * Ordered list behind ContactAdapter, rebuilt from relationMap; while it is empty, opening the
	 * compose dialog fetches relations again.
	 */
	private List<RelationInfo> relationInfos = new ArrayList<RelationInfo>();

	/**
	 * Stops polling when the fragment leaves the foreground; shutdownNow also interrupts a fetch
	 * in progress, and nulling the field lets onResume start a new scheduler.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (service != null) {
			service.shutdownNow();
			service = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (service == null) {
			getLetters();
		}
	}
	
	/**
	 * The first call inflates the layout and wires its views; later calls reuse the same view and
	 * first detach it from its old container, because a view can have only one parent. The contact
	 * list is then requested on first display or while it is still empty.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = inflater.inflate(R.layout.bookcommunity_privateletter, null);

			// FILL_PARENT in both directions, because inflate was given no parent and so the root
			// has no layout params of its own.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			view.setLayoutParams(params);

			context = getActivity();
			
			initView();

		} else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeAllViews();
			}
		}

		if (isLetterFirstInclude || null == letterLists
				|| 0 == letterLists.size()) {

			isLetterFirstInclude = false;
			initData();
		}

		return view;
	}

	/**
	 * Looks up lists and inputs and installs their listeners, once per inflated view;
	 * UserInfoUtils is bound to the contact list for loading head images.
	 */
	private void initView() {
		lv_contact = (ListView) view
				.findViewById(R.id.privateletter_lv_contacthead);
		lv_content = (ListView) view.findViewById(R.id.privateletter_lv_content);
		newLetter_send = (TextView) view
				.findViewById(R.id.privateletter_iv_newletter);
		
		util = UserInfoUtils.getInstance(context, lv_contact);

		newLetter_send.setOnClickListener(this);

		// Pressing or scrolling the message list pauses polling and releasing resumes it, so rows
		// are not refreshed under the finger. Returning false leaves scrolling and long clicks to
		// the ListView.
		lv_content.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					PhoneStateUtil.hideSoftKeyBroad(context, et_letter);
					if (service != null) {
						service.shutdownNow();
						service = null;
					}
					break;
				case MotionEvent.ACTION_SCROLL:
					if (service != null) {
						service.shutdownNow();
						service = null;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (service == null) {
						getLetters();
					}
					break;
				}
				return false;
			}
		});

		// The bottom input cannot take focus, so tapping it opens the compose dialog instead of
		// raising the keyboard.
		et_letter = (EditText) view.findViewById(R.id.privateletter_et_send);
		et_letter.clearFocus();
		et_letter.setFocusable(false);
		
		bt_sendLetter = (Button) view.findViewById(R.id.privateletter_bt_send);

		bt_sendLetter.setOnClickListener(this);

		// Tapping the input writes to the highlighted contact; a dialog that exists but is hidden
		// is shown again, otherwise a new one is built.
		et_letter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hasSelect = true;
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				} else {
					alterSendPrivateDialog();
				}
			}

		});

		// Choosing a contact highlights it, makes its shelfno the current conversation and fetches
		// its letters at once instead of waiting for the next poll.
		lv_contact.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				UserInfo info = letterLists.get(position).user;
				shelfno = info.getShelfno();
				getLetterContent();
			}

		});

		// A long press opens the delete confirmation for that row; returning false does not
		// consume the event.
		lv_content.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				alterDelDialog(position);
				return false;
			}
		});
	}

	/**
	 * Confirmation for deleting the message at list position. Confirm sends deleteOneLetter with
	 * the letter's id, and the screen changes only when DELETE_PRIVATE_LETTER comes back. The
	 * title and both buttons belong to a shared layout, whose exit and login ids serve as confirm
	 * and cancel here.
	 */
	private void alterDelDialog(final int position) {
		final View clearView = View.inflate(context,
				R.layout.other_login_show, null);
		final CustomDialog ad = new CustomDialog(context,
				0, clearView);
		final Button bt_clear = (Button) clearView
				.findViewById(R.id.exit);

		TextView tv_title_show = (TextView) clearView
				.findViewById(R.id.title_show_message);

		tv_title_show.setText("您确定要删除所有联系人私信吗？");
		bt_clear.setText("确定");
		
		bt_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
				if (letterMap != null) {
					// The conversation is shown newest-last by reversing indexes. List position p
					// maps to index size-(p+1), e.g. size 5, position 0 gives index 4. The index
					// is kept in clickItem, and the letter in deletedLetter so reqid 1004 removes
					// the same entry locally.
					int positio = letterContentList.size() - (position + 1);
					clickItem = positio;
					letterContentList = (List<PrivateLetter>) letterMap
							.get("letters");
					if (letterContentList != null) {
						deletedLetter = letterContentList.get(positio);
						Action action = PrivateLetterActionFactory
								.deleteOneLetter(
										letterContentList.get(positio).getId(),
										TAG);
						RequestManager.execute(action);
					}
				}
			}
		});

		final Button bt_canc = (Button) clearView
				.findViewById(R.id.login);
		bt_canc.setText("取消");
		bt_canc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ad.dismiss();
			}
		});

		// Tapping outside closes the dialog without deleting.
		ad.setCanceledOnTouchOutside(true);
		ad.show();
	}

	/**
	 * Receives finished Actions; events without a context or with another tag are dropped. Each
	 * reqid updates the field it owns and refreshes the matching adapter, and data is only taken
	 * when error is 0.
	 */
	public void onEventMainThread(Action event) {
		super.onEventMainThread(event);
		if (event.context == null) {
			return;
		}
		if (TAG.equals(event.tag)) {
			switch (event.reqid) {
			case ReqID.GET_PRIVATE_LETTER_USERLIST:
				if (0 == event.error) {
					letterLists = (List<LetterUserInfo>) event.t;
					if (null != letterLists) {
						// The adapter is created on the first non-null list and afterwards only
						// notified, since it reads letterLists directly.
						if (null == adapter) {
							adapter = new LetterAdapter();
							lv_contact.setAdapter(adapter);
						}
						adapter.notifyDataSetChanged();
					}
					// After a new contact list the first contact becomes the current conversation
					// and its letters are requested with the same page arguments as
					// getLetterContent; a null user leaves shelfno as it was.
					if (letterLists != null && letterLists.size() > 0) {
						UserInfo userinfo = letterLists.get(0).user;
						if (null != userinfo) {
							shelfno = userinfo.getShelfno();
						}
						Action action = PrivateLetterActionFactory
								.getPrivateLetterList(shelfno, 1, 20,
										6, TAG);
						RequestManager.execute(action);
					}
				}
				break;
			case ReqID.GET_PRIVATE_LETTERLIST:
				if (0 == event.error) {
					letterMap = (Map<String, Object>) event.t;
					if (null != letterMap) {
						letterContentList = (List<PrivateLetter>) letterMap
								.get("letters");
						if (letterContentList != null) {
							if (null == contentAdapter) {
								contentAdapter = new LitterContentAdapter();
								lv_content.setAdapter(contentAdapter);
							}
							contentAdapter.notifyDataSetChanged();
						}
					}
				}
				// Polling is started after every letters response, error or not; getLetters does
				// nothing while a scheduler is already running.
				getLetters();
				break;
			case ReqID.DELETE_PRIVATE_LETTER:
				// Removes the entry chosen in alterDelDialog once the delete succeeded.
				if (0 == event.error && letterContentList != null) {
					letterContentList.remove(deletedLetter);
					contentAdapter.notifyDataSetChanged();
				}
				break;
			// After a successful send the draft is cleared, the keyboard hidden, the conversation
			// for shelfno reloaded once a content adapter exists, and the dialog closed.
			case ReqID.SEND_PRIVATE_LETTER:
				if (event.error == 0) {
					PromptManager.showToast(getActivity(), "发送成功");

					et_letterContent.setText("");
					hideSoftInput();
					if (contentAdapter != null) {
						getLetterContent();
					}
					if (dialog != null) {
						dialog.dismiss();
					}
				}
				break;
			// Student entries are keyed by shelfno, so a user already in relationMap is replaced
			// rather than duplicated. relationInfos is then rebuilt from every key except the
			// logged-in user's.
			case ReqID.GET_STUDENT_LIST:
				if (0 != event.error) {
					break;
				}
				List<UserInfo> userInfos = (List<UserInfo>) event.t;
				for (UserInfo baseInfo : userInfos) {
					relationMap.put(baseInfo.getShelfno(), new RelationInfo(0,
							baseInfo));
				}
				relationInfos.clear();
				Set<String> set = relationMap.keySet();
				Iterator<String> iteraotor = set.iterator();
				while (iteraotor.hasNext()) {
					String shelfno = iteraotor.next();
					// 排除当前登录用户自己
					if (!TextUtils.equals(shelfno, GloableParams.userinfo.getShelfno())) {
						relationInfos.add(relationMap.get(shelfno));
					}
				}
				break;
			}
		}
	}

	/**
	 * Starts the poll: the first fetch runs 5 seconds after the call and each later one 5 seconds
	 * after the previous run ends. Calls while it runs are ignored, so at most one scheduler
	 * exists.
	 */
	private void getLetters() {
		if (service == null) {
			service = Executors.newScheduledThreadPool(1);
			service.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					// Runs on the scheduler thread; it only posts the request, and the response is
					// handled under GET_PRIVATE_LETTERLIST.
					getLetterContent();
				}
			}, 5, 5, TimeUnit.SECONDS);
		}
	}

	/**
	 * 
	 * 消息列表
	 */
	public void getLetterContent() {
		// Requests the first page of 20 letters for the current shelfno; with no conversation
		// chosen nothing is sent.
		if (null != shelfno) {
			Action action = PrivateLetterActionFactory.getPrivateLetterList(
					shelfno, 1, 20, 6, TAG);
			RequestManager.execute(action);
		}
	}

	/**
	 * Requests the first page of 20 letter contacts; its response chains the letters request for
	 * the first contact.
	 */
	private void initData() {
		Action action = PrivateLetterActionFactory.getPrivateLetterUser(1, 20,
				TAG);
		RequestManager.execute(action);
	}

	/**
	 * The new-letter button writes to a contact still to be picked; the bottom send button writes
	 * to the highlighted contact.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.privateletter_iv_newletter:
			hasSelect = false;
			alterSendPrivateDialog();
			break;
		case R.id.privateletter_bt_send:
			hasSelect = true;
			alterSendPrivateDialog();
			break;
		}
	}

	/**
	 * Adds a watcher to the compose text that shows the characters left and turns red past
	 * charMaxNum; it also sets length, which the send button checks. Each new dialog gets its own
	 * watcher, since alterSendPrivateDialog calls this after building it.
	 */
	public void alterWindow() {
		et_letterContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 当前输入的文本
			private int editStart;// 光标开始位置
			private int editEnd;// 光标结束位置

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				/** 计算剩余可输入字数 */
				length = charMaxNum - temp.length();
				/** 设置当前字数 */
				String lengthText = String.valueOf(length);
				// Over the limit the counter is coloured red across its whole text: mStart is the
				// text length, so -12 gives 3 and the span covers the sign and both digits.
				if (temp.length() > charMaxNum) {
					
					final int mStart = lengthText.length() < 0 ? 1 : lengthText
							.length();
					SpannableStringBuilder builder = new SpannableStringBuilder(
							length + "");
					/** 超出数绘制textview颜色为红色 */
					ForegroundColorSpan redSpan = new ForegroundColorSpan(
							Color.RED);
					builder.setSpan(redSpan, 0, mStart,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text_size_control.setText(builder);
				} else {
					text_size_control.setText(length + "");
				}
			}
		});
	}
	
	/**
	 * Characters left, charMaxNum minus the text length; a negative value stops the send button.
	 */
	private int length;

	/**
	 * Builds and shows a new compose dialog. With hasSelect the recipient is the contact at
	 * selectedPosition and the current conversation switches to it; otherwise the recipient field
	 * starts empty and is filled from the contact popup. Relations are loaded first when the popup
	 * list is empty, and when a student list is requested they arrive later.
	 */
	private void alterSendPrivateDialog() {
		if (relationInfos == null || relationInfos.size() == 0) {
			getMyFriendAndCare();
		}

		String username = null;
		// shelfno is set too, so the reload after a successful send shows this contact's
		// conversation.
		if (hasSelect && letterLists != null && letterLists.size() > 0) {
			shelfno_select = letterLists.get(selectedPosition).getUser()
					.getShelfno();
			shelfno = shelfno_select;
			username = letterLists.get(selectedPosition).getUser().getName();
		}
		
		View view = View.inflate(context, R.layout.privateletter_send, null);
		// 点击联系人的加号
		ImageButton ib_contact_select = (ImageButton) view
				.findViewById(R.id.privateletter_ib_contact);
		// 点击联系人的输入框
		et_contactname = (EditText) view
				.findViewById(R.id.privateletter_et_select);
		et_contactname.clearFocus();
		et_contactname.setFocusable(false);
		text_size_control = (TextView) view
				.findViewById(R.id.text_size_control);

		bt_select = (ImageButton) view
				.findViewById(R.id.privateletter_ib_contact);

		// The pick button is hidden while the recipient is fixed.
		if (hasSelect) {
			bt_select.setVisibility(View.INVISIBLE);
		} else {
			bt_select.setVisibility(View.VISIBLE);
		}

		et_contactname.setText(username);
		et_contactname.clearFocus();
		et_contactname.setFocusable(false);
		Button btn_sendLetter = (Button) view
				.findViewById(R.id.privateletter_bt_sendletter);
		Button btn_cancel = (Button) view
				.findViewById(R.id.privateletter_bt_cancelsends);
		et_letterContent = (EditText) view
				.findViewById(R.id.privateletter_et_content_letter);
		et_letterContent.setFocusable(true);
		// Send checks the characters left, then sendPrivateLetterTo checks recipient and text. The
		// contact list is requested again and the highlight reset to the first row right after,
		// whatever sendPrivateLetterTo decided.
		btn_sendLetter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (length < 0) {
					PromptManager.showMyToast("你输入的字数已经超过了限制！");
				} else {
					String content = et_letterContent.getText() + "";
					sendPrivateLetterTo(content, shelfno_select,
							et_letterContent);
					selectedPosition = 0;
					Action action = PrivateLetterActionFactory.getPrivateLetterUser(1, 20,
							TAG);
					RequestManager.execute(action);
				}
			}
		});

		// Tapping the recipient field opens a drop-down of relationInfos as wide as the field;
		// choosing a row sets shelfno_select and shows the name, and the popup closes in both
		// cases.
		et_contactname.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ListView lv_contact = new ListView(context);
				lv_contact.setPadding(10, 15, 10, 12);

				lv_contact.setBackgroundResource(R.drawable.btn_pri_select_bg);
				lv_contact.setSelector(new ColorDrawable(0));
				lv_contact
						.setDivider(getResources().getDrawable(
								R.drawable.limitline));
				lv_contact
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (relationInfos != null
										&& relationInfos.size() > 0) {
									shelfno_select = relationInfos
											.get(position).userInfo.getShelfno();
									et_contactname.setText(relationInfos
											.get(position).userInfo.getName());
								}
								pop_select.dismiss();
							}
						});
				contactadapter = new ContactAdapter();
				lv_contact.setAdapter(contactadapter);
				lv_contact.setCacheColorHint(0);
				lv_contact.setVerticalScrollBarEnabled(false);
				pop_select = new PopupWindow(lv_contact,
						et_contactname.getWidth(),
						LinearLayout.LayoutParams.WRAP_CONTENT, true);
				pop_select.setBackgroundDrawable(new ColorDrawable(0));
				pop_select.showAsDropDown(et_contactname, 0, 0);
			}
		});

		// 点击联系人的加号
		ib_contact_select.setOnClickListener(new OnClickListener() {

			// The plus button opens the same drop-down as tapping the field, anchored below the
			// recipient field.
			@Override
			public void onClick(View v) {

				ListView lv_contact = new ListView(context);
				lv_contact.setPadding(10, 15, 10, 12);

				lv_contact.setBackgroundResource(R.drawable.btn_pri_select_bg);
				lv_contact.setSelector(new ColorDrawable(0));
				lv_contact
						.setDivider(getResources().getDrawable(
								R.drawable.limitline));
				lv_contact
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								if (relationInfos != null
										&& relationInfos.size() > 0) {
									shelfno_select = relationInfos
											.get(position).userInfo.getShelfno();
									et_contactname.setText(relationInfos
											.get(position).userInfo.getName());
								}
								pop_select.dismiss();
							}
						});
				contactadapter = new ContactAdapter();
				lv_contact.setAdapter(contactadapter);
				lv_contact.setCacheColorHint(0);
				lv_contact.setVerticalScrollBarEnabled(false);
				pop_select = new PopupWindow(lv_contact,
						et_contactname.getWidth(),
						LinearLayout.LayoutParams.WRAP_CONTENT, true);
				pop_select.setBackgroundDrawable(new ColorDrawable(0));
				pop_select.showAsDropDown(et_contactname, 0, 0);
			}
		});

		// Touches outside do not close the dialog, so the draft is dropped only by cancel or a
		// successful send.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setView(view, 0, 0, 0, 0);
		dialog.show();
		// The keyboard is hidden before dismissing, while the fields still have window tokens.
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				dialog.dismiss();
			}
		});

		alterWindow();

	}

	/**
	 * 获取关注和好友
	 */
	private void getMyFriendAndCare() {
		// Copies the global relations into relationMap, then requests the students of the first
		// class. Without a class the relations alone are offered.
		Map<String, RelationInfo> infos = GloableParams.relationInfos;
		// An entry with the same shelfno key is overwritten, not duplicated.
		Set<String> sets = infos.keySet();
		Iterator<String> iterator = sets.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			RelationInfo value = infos.get(key);
			relationMap.put(key, value);
		}
		// With a class, relationInfos is rebuilt only when GET_STUDENT_LIST arrives, so the popup
		// can be empty until then.
		if (GloableParams.classInfos.size() > 0) {
			Action action = LoginActionFactory.getStudentList(
					GloableParams.classInfos.get(0).getClassid(), "1", TAG);
			RequestManager.execute(action);
		} else {
			// Appends to relationInfos, which is empty here because this method is only called
			// when alterSendPrivateDialog finds it empty.
			relationInfos.addAll(relationMap.values());
		}
	}

	/**
	 * Checks the recipient first, then the content after trimming, so "   " is refused; only a
	 * valid pair is sent, and the response arrives under SEND_PRIVATE_LETTER.
	 */
	private void sendPrivateLetterTo(String content, String shelfno,
			EditText et_view) {

		Action action;
		if (TextUtils.isEmpty(shelfno)) {
			PromptManager.showMyToast("请选择联系人！");

		} else if (TextUtils.isEmpty(content.toString().trim())) {
			PromptManager.showMyToast("私信内容不能为空");

		} else {
			action = PrivateLetterActionFactory.sendPrivateLetter(shelfno,
					content, TAG);
			RequestManager.execute(action);

		}
	}

	/**
	 * Clears per-user lists on logout and sets the global exit flag.
	 */
	@Override
	public void unLogin() {
		if (letterLists != null) {
			letterLists.clear();
			// letterLists backs LetterAdapter, so that adapter is notified here.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		if (friAndCare != null) {
			friAndCare.clear();
			contactadapter.notifyDataSetChanged();
		}
		GloableParams.userExit = true;
	}
	
	/**
	 * Hides the keyboard from both compose fields once a dialog has been built, else from the
	 * bottom input; hiding needs each view's window token.
	 */
	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (et_letterContent != null) {
			imm.hideSoftInputFromWindow(et_letterContent.getWindowToken(),
					0);
			imm.hideSoftInputFromWindow(et_contactname.getWindowToken(),
					0);
		} else if (et_letter != null) {
			imm.hideSoftInputFromWindow(et_letter.getWindowToken(),
					0);
		}
	}

	/**
	 * Row views of the left contact list, stored as each row's tag for recycling.
	 */
	static class ViewHolder {
		ImageView iv_contact_head;
		public ImageView iv_corner_red;
		TextView tv_contact_nick;
		LinearLayout rl_item;
	}

	ViewHolder holder;

	/**
	 * 联系人分组条目的适配器
	 * 
	 */
	private class LetterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads letterLists live, so replacing or clearing the field only needs
			// notifyDataSetChanged.
			return letterLists == null ? 0 : letterLists.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads letterLists by position itself, so item and id are not
			// needed.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		/**
		 * Recycles rows through the tag holder, then sets the name, the corner for the selected
		 * row and the head image; the image view is tagged with the shelfno before the load.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
				PrivateletterFragment.this.holder = holder;
			} else {
				holder = new ViewHolder();
				view = View.inflate(context,
						R.layout.bookcommunity_privateletter_contact_item, null);

				holder.iv_contact_head = (ImageView) view
						.findViewById(R.id.privateletter_head);
				holder.iv_corner_red = (ImageView) view
						.findViewById(R.id.iv_corner_red);
				holder.tv_contact_nick = (TextView) view
						.findViewById(R.id.privateletter_nick);
				holder.rl_item = (LinearLayout) view.findViewById(R.id.privateletter_rl_bg);
				view.setTag(holder);
			}

			UserInfo info = letterLists.get(position).user;
			holder.tv_contact_nick.setText(info.getName());

			String shelfno = info.getShelfno();

			if (!TextUtils.isEmpty(newLettShelfno)) {
				if (newLettShelfno.equals(shelfno)) {
				} else {

				}
			}
			
			// The corner is set on every bind, because a recycled row still carries the corner of
			// the row it showed before.
			if(selectedPosition==position){
				holder.iv_corner_red.setBackgroundResource(R.drawable.corner_red);
			}else{
				holder.iv_corner_red.setBackgroundResource(R.drawable.corner_gray);
			}
			
			holder.iv_contact_head.setTag(shelfno);
			util.getUserHead(info, info.getSex(), holder.iv_contact_head, 2);

			return view;
		}

	}

	/**
	 * item的内容
	 * 
	 */
	static class ContentHolder {
		TextView tv_content_text;
		TextView tv_content_time;
		RelativeLayout privateletter_rl_content;
		LinearLayout privateletter_ll_content;
	}

	/**
	 * Shows letterContentList in reverse: row p shows index size-(p+1), so with 3 letters row 0
	 * shows index 2 and row 2 shows index 0.
	 */
	private class LitterContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// No rows until a letters response has set both letterMap and its list.
			return letterMap == null || letterContentList == null ? 0
					: letterContentList.size();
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

			View view;
			ContentHolder holder;

			if (convertView != null) {
				view = convertView;
				holder = (ContentHolder) view.getTag();
			} else {
				holder = new ContentHolder();
				view = View.inflate(context,
						R.layout.bookcommunity_privateletter_content_item,
						null);
				holder.tv_content_text = (TextView) view
						.findViewById(R.id.privateletter_content_text);
				holder.tv_content_time = (TextView) view
						.findViewById(R.id.privateletter_content_time);
				holder.privateletter_ll_content = (LinearLayout) view
						.findViewById(R.id.privateletter_ll_content);
				holder.privateletter_rl_content = (RelativeLayout) view
						.findViewById(R.id.privateletter_rl_content);
				view.setTag(holder);

			}
			// 列表倒序显示
			if ("1"
					.equals(letterContentList.get(
							letterContentList.size() - (position + 1))
							.getType())) {
				// Type "1" letters get the from-style bubble aligned left, others the to-style
				// bubble aligned right; padding is set in both branches because a recycled row
				// keeps its old padding.
				holder.privateletter_ll_content
						.setBackgroundResource(R.drawable.chat_vip_message_from_bg_pressed);

				holder.privateletter_ll_content.setGravity(Gravity.LEFT);
				holder.privateletter_rl_content.setGravity(Gravity.LEFT);
				holder.tv_content_text.setPadding(20, 5, 10, 5);
				holder.tv_content_time.setPadding(50, 0, 10, 5);
			} else {
				holder.privateletter_ll_content
						.setBackgroundResource(R.drawable.chat_to_bg_pressed);

				holder.privateletter_ll_content.setGravity(Gravity.RIGHT);
				holder.privateletter_rl_content.setGravity(Gravity.RIGHT);
				holder.tv_content_text.setPadding(10, 5, 20, 5);
				holder.tv_content_time.setPadding(10, 0, 20, 5);
			}
			holder.tv_content_text
					.setText(letterContentList.get(
							letterContentList.size() - (position + 1))
							.getText());
			holder.tv_content_time.setText(TimeUtil.getTime(letterContentList
					.get(letterContentList.size() - (position + 1)).getTime()));

			return view;

		}

	}

	/**
	 * Lists relationInfos for the recipient popup; the delete button on a row drops that user from
	 * relationInfos, relationMap and GloableParams.relationInfos, so the global relations change
	 * too.
	 */
	private class ContactAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return relationInfos != null && relationInfos.size() != 0 ? relationInfos
					.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return relationInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View contact_view;
			final ContactHolder holder;
			if (null != convertView) {
				contact_view = convertView;
				holder = (ContactHolder) contact_view.getTag();
			} else {
				holder = new ContactHolder();
				contact_view = ((Activity) context).getLayoutInflater()
						.inflate(R.layout.privateletter_send_item, parent,
								false);
				holder.tv_name = (TextView) contact_view
						.findViewById(R.id.tv_select_contact);
				holder.delete = (ImageButton) contact_view
						.findViewById(R.id.ib_delete_contact);
				contact_view.setTag(holder);
			}
			RelationInfo info = relationInfos.get(position);
			// The button cannot take focus, so the row itself still gets item clicks.
			holder.delete.setFocusable(false);
			holder.delete.setFocusableInTouchMode(false);
			holder.tv_name.setText(info.userInfo.getName());

			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// position is the one captured when this row was bound; remove returns the
					// entry, whose shelfno is the key in both maps.
					String key = relationInfos.remove(position).userInfo.getShelfno();
					relationMap.remove(key);
					GloableParams.relationInfos.remove(key);
					contactadapter.notifyDataSetChanged();

				}

			});
			return contact_view;
		}

	}
}
