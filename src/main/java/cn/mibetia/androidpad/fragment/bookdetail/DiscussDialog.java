/*
 * Builds a reusable comment-entry popup with a live remaining-character counter against a
 * 1000-character limit, an expression picker and close and finish buttons. The constructor
 * inflates the layout once, wires the close button and the counter, and binds an ExpressionView to
 * the edit field. show then sets the title, rebinds the finish and expression buttons and wraps
 * the same view in a new Dialog. The builder field is assigned only in show, so the close and
 * finish handlers depend on show having run first. On a valid submit, the trimmed text goes to the
 * FinishedListener, the field is cleared and the dialog is dismissed.
 */
package cn.mibetia.androidpad.fragment.bookdetail;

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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.view.widget.ExpressionView;
import cn.mibetia.lexin.R;

import com.jalrenex.phone.PhoneStateUtil;

public class DiscussDialog {
    protected static final String TAG = DiscussDialog.class.getName();
    private EditText read_add_anotation_et_content;
    private Context context;
    private View view;
    private TextView text_size_show,tv_show_dialog,tv_pri_text;
    private Button read_text_annotation_expression_btn,bt_private;
    private ExpressionView ev;
    /**
     * A new Dialog is created on every show call, and the close and finish handlers dismiss
     * whichever one was created last.
     */
    private Dialog builder;
    public DiscussDialog(Context context){
        this.context = context;
        // Inflated without a parent so that show can attach it as a Dialog's content; the same
        // view instance is reused by every show call.
        view = View.inflate(context, R.layout.read_text_add_annotation, null);
        text_size_show = (TextView) view.findViewById(R.id.text_size_show);//评论字数
        view.findViewById(R.id.read_add_anotation_btn_close).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Closes without calling any listener and without clearing the field, so
                        // typed text is still there the next time show is called.
                        PhoneStateUtil.hideSoftKeyBroad(DiscussDialog.this.context,read_add_anotation_et_content);
                        builder.dismiss();
                    }
                });
        read_add_anotation_et_content = (EditText) view
                .findViewById(R.id.read_add_anotation_et_content);//评论内容
        tv_show_dialog=(TextView) view
                .findViewById(R.id.tv_type_dialog);//评论类型
        read_text_annotation_expression_btn=(Button) view
                .findViewById(R.id.read_text_annotation_expression_btn);//表情
        tv_pri_text=(TextView)view.findViewById(R.id.reply_tv_trans_private);//隐私
        bt_private=(Button)view.findViewById(R.id.reply_add_news_private);
        // The shared layout also holds private-message controls; nothing in this class makes them
        // visible again.
        tv_pri_text.setVisibility(View.GONE);//隐藏隐私信息
        bt_private.setVisibility(View.GONE);

        // Created once per DiscussDialog and reused each time the expression button is pressed.
        ev =new ExpressionView(read_text_annotation_expression_btn.getContext(),read_add_anotation_et_content);//表情
        alterWindow();
    }
    public void  alterWindow(){
        // The counter starts at the full 1000 before anything is typed.
        text_size_show.setText(1000 + "");
        // Each call adds another watcher; alterWindow is called only from the constructor, so each
        // dialog has one.
        read_add_anotation_et_content.addTextChangedListener(new android.text.TextWatcher() {

            private int editStart;
            private int editEnd;

            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Keeps the latest text for afterTextChanged to measure, because onTextChanged
                // fires before afterTextChanged for each edit.
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The remaining count goes negative past the limit; for 1003 characters, length is
                // -3.
                int length = 1000 - (temp.length());
                String lengthText = String.valueOf(length);
                // Over the limit, the leading characters are coloured red. For 1003 characters,
                // lengthText is "-3" and len becomes 2, so the whole "-3" is red. len is capped at
                // 5, so for a seven-character count such as "-123456" only the first five
                // characters are red.
                if (temp.length() > 1000) {
                    int len = 1;
                    if (length < 0) {
                        len = lengthText.length();
                        if (len > 5) {
                            len = 5;
                        }
                    }
                    SpannableStringBuilder spannable = new SpannableStringBuilder(length
                            + "");
                    spannable.setSpan(new ForegroundColorSpan(Color.RED), 0, len,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_size_show.setText(spannable);
                } else {
                    // From 1000 characters down to none, the count is shown as plain text.
                    text_size_show.setText(length + "");
                }
            }
        });

    }

        /**
         * Every call replaces the finish and expression click handlers and builds a new Dialog, so
         * only the listener passed in the latest call receives submitted text.
         */
        public void show(String title,final FinishedListener listener){
                tv_show_dialog.setText(title);
                view.findViewById(R.id.read_add_anotation_btn_finish).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The check uses the trimmed text, so whitespace-only input counts
                                // as empty and surrounding spaces do not count toward the limit,
                                // while the live counter counts the untrimmed text.
                                String result = read_add_anotation_et_content.getText().toString().trim();
                                if (TextUtils.isEmpty(result)) {
                                    PromptManager.showToast(context,  "评论内容不能为空！");
                                } else if (result.length() > 1000){
                                    PromptManager.showToast(context,  "添加文字总数不能大于1000字！");
                                }else {

                                   // The listener runs before the field is cleared and the dialog
                                   // dismissed, so it receives the text while the dialog is still
                                   // showing.
                                   listener.finished(result);
                                   read_add_anotation_et_content.setText("");
                                    builder.dismiss();
                                        // 隐藏软键盘
                                    PhoneStateUtil.hideSoftKeyBroad(context,read_add_anotation_et_content);
                                }
                            }
                        });

                read_text_annotation_expression_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ev.showAsDropDown(read_text_annotation_expression_btn);
                    }
                });

                builder=new Dialog(context,R.style.LoginStyle);
                // After an earlier show, the view is still inside that Dialog's container. It is
                // removed first because Android refuses to add a view that already has a parent.
                ViewGroup p = (ViewGroup) view.getParent();
                if (p != null) {
                    p.removeAllViews();
                }

                // Outside touches do not close it; the close and finish buttons dismiss it
                // explicitly.
                builder.setCanceledOnTouchOutside(false);
                builder.addContentView(view,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
                builder.show();
    }

    /**
     * 评论完成回调
     */
    public interface FinishedListener {
        void finished(String content);
    }
}
