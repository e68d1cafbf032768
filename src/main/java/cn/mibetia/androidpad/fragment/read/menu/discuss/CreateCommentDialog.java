/*
 * Dialog for writing a new book review for guid. The constructor registers the dialog on
 * Controller.eventBus, inflates the layout and wires the close, save and emoji buttons plus a live
 * character counter. Save sends an add-comment request tagged with TAG and dismisses at once. The
 * dialog stays registered until the ADD_COMMENT result reaches onEventMainThread, which shows a
 * success toast and unregisters. The close button and cancel unregister straight away.
 */
package cn.mibetia.androidpad.fragment.read.menu.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.UserNoteActionFactory;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.view.widget.ExpressionView;
import cn.mibetia.lexin.R;

import com.jalrenex.phone.PhoneStateUtil;

/**
 * 添加批注
 * 
 */
public class CreateCommentDialog extends Dialog implements
		android.view.View.OnClickListener {
	private static final String TAG = "CreateDiscussDialog";

	private Activity context;
	private String guid;

	// 文本框内容大小提示
	protected TextView text_next_size;
	private EditText read_add_anotation_et_content;
	private Button read_text_annotation_expression_btn;
	private int privacy;
	private ExpressionView ev;

	/**
	 * 构造对话框，指定写这条书评的书籍
	 * 
	 * @param context
	 * @param guid
	 */
	public CreateCommentDialog(Activity context, String guid) {
		super(context, R.style.LoginStyle);
		// Registered first so that results of this dialog's requests reach onEventMainThread; each
		// exit path unregisters it.
		Controller.eventBus.register(this);
		setContentView(R.layout.bookcommunity_add_news);
		this.context = context;
		this.guid = guid;
		init(context);
	}

	/**
	 * 对话框布局ID如下： read_add_anotation_btn_close 关闭对话框 read_add_anotation_btn_finish
	 * 保存书评
	 * 
	 * @param context
	 */
	private void init(Activity context) {
		findViewById(R.id.read_add_anotation_btn_close).setOnClickListener(
				this);
		findViewById(R.id.read_add_anotation_btn_finish).setOnClickListener(
				this);

		text_next_size = (TextView) findViewById(R.id.text_next_size);
		TextView tv = (TextView) findViewById(R.id.news_title);
		tv.setText(R.string.discuss_s_title);
		read_add_anotation_et_content = (EditText) findViewById(R.id.read_add_anotation_et_content);
		read_text_annotation_expression_btn = (Button) findViewById(R.id.read_text_annotation_expression_btn);

		// INVISIBLE hides the image button but keeps its space in the layout.
		findViewById(R.id.bookcommunity_addnews_bt_image).setVisibility(
				View.INVISIBLE);
		// The emoji panel is bound to the content field and is shown from the emoji button's
		// click.
		ev = new ExpressionView(context, read_add_anotation_et_content);
		read_text_annotation_expression_btn.setOnClickListener(this);
		alterWindow();
	}

	/**
	 * 修改发表书评的内容，计算字数
	 * 
	 */
	public void alterWindow() {
		// The counter shows how many of the 10000 allowed characters remain; it starts full.
		text_next_size.setText("10000");
		read_add_anotation_et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the latest full text for afterTextChanged. The counter uses this untrimmed
				// length, while the save check trims first.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Goes negative once the text is over the limit.
				int length = 10000 - temp.length();
				String lengthText = String.valueOf(length);
				// Over the limit, the number is drawn red across at most its first five
				// characters: 10003 characters give "-3", fully red, while 20000 give "-10000"
				// with only "-1000" red.
				if (temp.length() > 10000) {
					int len = 1;
					if (length < 0) {
						len = lengthText.length();
						if (len > 5) {
							len = 5;
						}
					}
					SpannableStringBuilder span = new SpannableStringBuilder(""
							+ length);
					span.setSpan(new ForegroundColorSpan(Color.RED), 0, len,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 设置指定位置的文字颜色
					text_next_size.setText(span);
				} else {
					text_next_size.setText("" + (length));
				}
			}
		});
	}

	public void onEventMainThread(Action event) {
		if ((TAG).equals(event.tag)) {
			switch (event.reqid) {
			case ReqID.ADD_COMMENT:// 发表书评
				// The toast needs error 0 and a non-null payload, but the dialog unregisters
				// whatever the outcome.
				if (event.error == 0) {
					Object t = event.t;
					if (t != null) {
						PromptManager.showToast(context,
								R.string.discuss_s_addSuccess);
					}
				}
				Controller.eventBus.unregister(this);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Action discussAction;
		String text ;
		switch (v.getId()) {
		case R.id.read_add_anotation_btn_close:// 取消
			// The keyboard is closed before the dialog goes away.
			PhoneStateUtil.closeBoard(read_add_anotation_et_content, context);//收键盘
			Controller.eventBus.unregister(this);
			dismiss();
			break;
		case R.id.read_add_anotation_btn_finish:// 确定保存

			text = read_add_anotation_et_content.getText().toString()
					.trim();
			// The text is trimmed first, so input of only spaces counts as empty and shows
			// discuss_s_isNull.
			if (!TextUtils.isEmpty(text)) {
				
				// Up to 10000 characters after trimming are accepted; 10001 or more shows a toast
				// and keeps the dialog open.
				if(text.length()<10001){
					discussAction = UserNoteActionFactory.addDiscuss(guid,
							text, TAG);
					RequestManager.execute(discussAction);
					PhoneStateUtil.closeBoard(read_add_anotation_et_content, context);// 收键盘
					// Dismissed without waiting for the result; it stays registered so the result
					// toast can still appear.
					dismiss();
				}else{
					PromptManager.showToast(context, "添加文字总数不能大于10000字！");
				}
			} else {
				PromptManager.showToast(context,
						R.string.discuss_s_isNull);
			}
			break;

		case R.id.read_text_annotation_expression_btn://表情
			// The emoji panel opens anchored below the emoji button.
			ev.showAsDropDown(read_text_annotation_expression_btn);

			break;
		}
	}

	@Override
	public void cancel() {
		// Back-button or outside-touch cancel also unregisters, like the close button.
		Controller.eventBus.unregister(this);
		super.cancel();
	}

}
