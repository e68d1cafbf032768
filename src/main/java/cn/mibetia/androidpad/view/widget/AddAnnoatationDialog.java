/*
 * Dialog for typing an annotation of at most 10000 characters, with an ExpressionView dropdown
 * tied to the edit text. A counter shows how many characters are left and turns partly red once
 * the text passes the limit. Finish trims the text and hands it to the listener only if it is
 * non-empty and within the limit, then hides the keyboard and closes. The listener must be set
 * before finish is tapped.
 */
package cn.mibetia.androidpad.view.widget;

import android.app.Dialog;
import android.content.Context;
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

import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.lexin.R;

import com.jalrenex.phone.PhoneStateUtil;

public class AddAnnoatationDialog extends Dialog implements
		View.OnClickListener {
	
	public interface OnAddAnnotataionFinishListener{
		public void finished(String anntatation);
	}
	
	private ExpressionView ev;
	private TextView news_title;
	private Context context;
	private EditText read_add_anotation_et_content;
	private Button read_text_annotation_expression_btn;
	private OnAddAnnotataionFinishListener onAddAnnotataionFinishListener;
	private final String TAG = AddAnnoatationDialog.class.getName();
	protected TextView text_next_size;
	@SuppressWarnings("unused")
	private int privacy;

	public AddAnnoatationDialog(Context context) {
		super(context, R.style.LoginStyle);
		setContentView(R.layout.bookcommunity_add_news);
		this.context = context;
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		findViewById(R.id.read_add_anotation_btn_close)
				.setOnClickListener(this);
		findViewById(R.id.read_add_anotation_btn_finish).setOnClickListener(
				this);

	
		news_title = (TextView) findViewById(R.id.news_title);
		text_next_size = (TextView) findViewById(R.id.text_next_size);
		((TextView) findViewById(R.id.news_title))
				.setText(R.string.annotation_s_title);
		read_add_anotation_et_content = (EditText) findViewById(R.id.read_add_anotation_et_content);
		read_text_annotation_expression_btn = (Button) findViewById(R.id.read_text_annotation_expression_btn);
		
		findViewById(R.id.bookcommunity_addnews_bt_image).setVisibility(View.INVISIBLE);
		// This later setText replaces the resource title set above, so the shown title is this
		// one.
		news_title.setText("批注");
		ev = new ExpressionView(context, read_add_anotation_et_content);
		read_text_annotation_expression_btn.setOnClickListener(this);
		alterWindow();
	}

	
	
	public void alterWindow() {
		text_next_size.setText("10000");
		final int maxtext = 10000;
		read_add_anotation_et_content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the latest text for afterTextChanged, which measures its length.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// lenth is the number of characters left; it is negative once the text is over the
				// limit.
				int lenth = 10000 - temp.length();
				String leftNum = String.valueOf(lenth);
				if (temp.length() > maxtext) {
					// The red span covers the leading characters of the negative count, up to 5.
					// For example, 10050 characters give -50, so all three characters of "-50" are
					// red.
					int len = 1;
					if (lenth < 0) {
						len = leftNum.length();
						if (len > 5) {
							len = 5;
						}
					}
					SpannableStringBuilder b = new SpannableStringBuilder(
							lenth + "");
					ForegroundColorSpan sp = new ForegroundColorSpan(Color.RED);
					b.setSpan(sp, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					text_next_size.setText(b);
				} else {
					text_next_size.setText(lenth + "");
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.read_add_anotation_btn_close:
			PhoneStateUtil.closeBoard(read_add_anotation_et_content, context);
			this.dismiss();
			break;
		case R.id.read_add_anotation_btn_finish:
			// The limit is checked on the trimmed text, so leading and trailing spaces do not
			// count. A length of 10001 is the first that is rejected.
			String anotation = read_add_anotation_et_content.getText().toString().trim();
			if (!TextUtils.isEmpty(anotation)) {
				if (anotation.length() < 10001) {
					onAddAnnotataionFinishListener.finished(anotation);
					PhoneStateUtil.closeBoard(read_add_anotation_et_content, context);
					this.dismiss();
				}else {
					PromptManager.showToast(context, "添加文字总数不能大于10000字！");
				}
			}else {
				PromptManager.showToast(context, R.string.annotation_s_isNull);
			}
			
			break;
		case R.id.read_text_annotation_expression_btn:
			ev.showAsDropDown(read_text_annotation_expression_btn);
			break;
		default:
			break;
		}
	}

	public OnAddAnnotataionFinishListener getOnAddAnnotataionFinishListener() {
		return onAddAnnotataionFinishListener;
	}


	public void setOnAddAnnotataionFinishListener(
			OnAddAnnotataionFinishListener onAddAnnotataionFinishListener) {
		this.onAddAnnotataionFinishListener = onAddAnnotataionFinishListener;
	}


	
}
