/*
 * Lets the user compose a community post of up to 1000 characters, optionally with one picture
 * from the camera or the gallery, and sends it as a release-news request. Text from the editor, or
 * the result of the ExpressionView bound to it, is checked first. A chosen picture is shrunk and
 * JPEG-compressed into a byte array held in a field. Text and picture go to
 * CommunityActionFactory.releaseNews with a random tag. The screen joins the shared event bus in
 * onCreate and matches replies by that tag; after publishing it finishes at once but stays
 * registered until the RELEASE_NEWS reply arrives, then shows the outcome and unregisters.
 */
package cn.mibetia.androidpad.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseActivity;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.CommunityActionFactory;
import cn.mibetia.androidpad.cache.MemoryCache;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.view.widget.ExpressionView;
import cn.mibetia.lexin.R;

import com.jalrenex.phone.DensityUtil;
import com.jalrenex.phone.PhoneStateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.UUID;

/**
 * 写新鲜事
 */
public class BookCommunityWriteNew extends BaseActivity  implements
        View.OnClickListener {
    private EditText read_add_anotation_et_content;
    private TextView text_next_size;
    private Button read_text_annotation_expression_btn;
    private Button addnewsImage;
    private ImageView iv_news_lettle;
    private Button bt_close_write;
    /**
     * Remaining characters, 1000 minus the current text length; it goes negative past the limit,
     * and publishing is refused while it is below zero.
     */
    private int length;
    private PopupWindow pw;
    private int privacy = 0;
    /**
     * Tag attached to the publish request so replies on the shared bus can be matched to this
     * screen; the UUID is replaced by an eight-letter value in onCreate.
     */
    private String TAG = UUID.randomUUID().toString();
    private int screenHeight,screenWitdh;
    /**
     * JPEG data of the chosen picture, filled by setBitmap; null means no picture, and it is
     * cleared after being sent.
     */
    private byte[] bytes;
    private RelativeLayout writenew_rl_bottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaced before any request can be made, so every tag check in onEventMainThread
        // compares against this value.
        TAG = Number();
        setContentView(R.layout.bookcommunity_add_news);
        // Guarded so the bus is not asked to register an instance it already holds.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
         // Screen size in pixels, used to derive the sampling factor for gallery pictures in
         // onActivityResult.
         screenHeight = wm.getDefaultDisplay().getHeight();
         screenWitdh = wm.getDefaultDisplay().getWidth();
        showDialogWritNews();
    }

    /** Set once a publish is sent: the screen stays on the bus until its 807 reply shows the result. */
    private boolean waitReply;

    @Override
    public void onDestroy() {
        // With a publish in flight the reply handler unregisters instead, so the result toast can
        // still show after the screen is gone.
        if (!waitReply) {
            Controller.eventBus.unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Builds eight characters, each code 65 plus a random offset of 0 to 24, so codes 65 through
     * 89; used only as the request tag.
     */
    public static String Number() {
         String str="";
        for (int i = 1; i <= 8; i++) {
        	char temp=0;
        	int j=0;
        	j = 65 + (int)(Math.random() * 25);//随机一个大写字母的ASCII编号
        	temp=(char)j;
        	str=str+temp;
           
        }
        return str;
    }

    private void showDialogWritNews() {
        read_add_anotation_et_content = (EditText) findViewById(R.id.read_add_anotation_et_content);
        text_next_size = (TextView) findViewById(R.id.text_next_size);
        read_add_anotation_et_content.setSelected(true);
        read_add_anotation_et_content.setFocusable(true);
        read_text_annotation_expression_btn = (Button) findViewById(R.id.read_text_annotation_expression_btn);
        addnewsImage = (Button) findViewById(R.id.bookcommunity_addnews_bt_image);
        writenew_rl_bottom = (RelativeLayout) findViewById(R.id.writenew_rl_bottom);
        addnewsImage.setOnClickListener(new View.OnClickListener() {//选择图片按钮
            @Override
            public void onClick(View v) {
                showSelectHeader();
            }
        });

        iv_news_lettle = (ImageView) findViewById(R.id.news_image_show_title);
        final ExpressionView ev = new ExpressionView(read_text_annotation_expression_btn.getContext(),
                read_add_anotation_et_content);
        bt_close_write = (Button) findViewById(R.id.read_add_anotation_btn_close);
        // 关闭
        bt_close_write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭软键盘
                hideSoftInput();
                finish();
            }

        });
        // 发布
        findViewById(R.id.read_add_anotation_btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              String result =  ev.getResult(); 
              // Refuses only when all three sources are empty: no expression result, blank text
              // after trimming, and no picture; a picture alone is enough to publish.
              if (TextUtils.isEmpty(result) && TextUtils.isEmpty(read_add_anotation_et_content.getText().toString().trim()) && bytes == null) {
                	PromptManager.showMyToast("新鲜事内容不能为空！");
                	return;
           
                }
                if (length < 0) {
                	PromptManager.showMyToast("你输入的字数已经超过了限制！");
                    return;
                }
                // 关闭软键盘
				PhoneStateUtil.hideSoftKeyBroad(getApplicationContext(), read_add_anotation_et_content);
				String content;
				// A non-null expression result takes precedence over the editor's text.
				if (result == null)
					content = read_add_anotation_et_content.getText().toString().trim();
				else
					content = result;
				
				try {
					// 有图片
					if (bytes != null) {
						// The picture travels as Base64 text with default flags; bytes is cleared
						// afterwards so a later publish does not resend it.
						Action action = CommunityActionFactory.releaseNews(content,
								android.util.Base64.encodeToString(bytes, android.util.Base64.DEFAULT), TAG);
						RequestManager.execute(action);
						bytes = null;
					} else {
						// Without a picture an empty string fills the image argument.
						Action action = CommunityActionFactory.releaseNews(content, "", TAG);
						RequestManager.execute(action);
					}
					// Set before finish so onDestroy leaves the bus registration in place for the
					// reply.
					waitReply = true;

					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        read_add_anotation_et_content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int editStart;
            private int editEnd;
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                temp = s;
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                editStart = read_add_anotation_et_content.getSelectionStart();
                editEnd = read_add_anotation_et_content.getSelectionEnd();
                // Counts all characters of the text, e.g. 1003 characters gives -3, which shows
                // the counter in red and blocks publishing.
                length = 1000 - temp.length();
                String lengthtext = String.valueOf(length);
                if (temp.length() > 1000) {
                    if (length < 0) {
                        int errorCount = lengthtext.length();
                    }
                    SpannableStringBuilder ssb = new SpannableStringBuilder(String.valueOf(length));
                    ssb.setSpan(new ForegroundColorSpan(Color.RED), 0, ssb
                          .length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    text_next_size.setText(ssb);
                }else{
                    text_next_size.setText(String.valueOf(length));
                }
            }
        });
        read_text_annotation_expression_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The ExpressionView drops down anchored below the bottom bar.
                ev.showAsDropDown(writenew_rl_bottom);
            }
        });
    }


    /**
     * Receives every Action posted on the bus. Error 130 finishes the screen whatever the tag;
     * otherwise only actions with this screen's tag and the RELEASE_NEWS id are handled, where
     * error 0 means success, and the screen then unregisters itself, completing the hand-off
     * started by waitReply.
     */
    public <T> void onEventMainThread(Action event) {
        if (event.error == 130) {
            finish();
        }
        if (TAG.equals(event.tag)) {
            switch (event.reqid) {

                case ReqID.RELEASE_NEWS:
                    PhoneStateUtil.hideSoftKeyBroad(getApplicationContext(), read_add_anotation_et_content);
                    if (event.error == 0) {
                        PromptManager.showMyToast("新鲜事添加成功！");
                    } else {
                        PromptManager.showMyToast("新鲜事添加失败！");
                    }
                    hideSoftInput();
                    finish();
                    Controller.eventBus.unregister(this);
                    break;
            }
        }
    }
    public BookCommunityWriteNew() {
    }
    private final int IMAGE_CODE = 100;
    private final int CAPTURE_CODE = 101;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery result; a null intent means nothing was picked.
        if (requestCode == IMAGE_CODE) {
            // 接收返回数据
            if (data == null) {
                return;
            }
            try {
                Uri originalUri = data.getData();        // 获得图片的uri
                // The stream is opened twice: first only the bounds are read without allocating
                // pixels, then the picture is decoded again with the sampling factor.
                InputStream input = getContentResolver().openInputStream(originalUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(input, null, options);
                input.close();
                int heightRatio = options.outHeight;
                int widthRatio = options.outWidth ;
                // Integer division against the screen picks the factor: a 4000x2000 picture on a
                // 1280x800 screen gives 3 and 2, so width wins and rate is 3; if the smaller ratio
                // is below 1 or both are equal, rate stays 1 and the picture decodes at full size.
                int widthRatioFinal = widthRatio/screenWitdh;
                int heightRatioFinal = heightRatio/screenHeight;
                int rate = 1;
                if(widthRatioFinal > heightRatioFinal && heightRatioFinal >= 1){
                    System.out.println("按照 x进行缩放:"+widthRatioFinal);
                    rate = widthRatioFinal;
                }
                if(heightRatioFinal > widthRatioFinal && widthRatioFinal >= 1){
                    System.out.println("按照 y进行缩放:"+heightRatioFinal);
                    rate = heightRatioFinal;
                }
                options.inSampleSize = rate;
                options.inJustDecodeBounds = false;
                input = getContentResolver().openInputStream(originalUri);
                    Bitmap bmp = BitmapFactory.decodeStream(input, null, options);
                input.close();
                if (bmp == null) {
                    return;
                }
                // The 120x120 copy is only the preview; the sampled bitmap is what gets compressed
                // and sent.
                Bitmap bm = Bitmap.createScaledBitmap(bmp, 120, 120, false);
                iv_news_lettle.setImageBitmap(bm);
                setBitmap(bmp);
            }catch (IOException e){
                e.printStackTrace();
            }
        }else if(requestCode == CAPTURE_CODE){
            BitmapFactory.Options options = null;
            Bitmap bm = null;
            // Reads the file the camera was told to write to; with null options the photo decodes
            // at full size.
            bm = BitmapFactory.decodeFile(mPhotoPath, options);
            // 取消拍照时文件为空，无法解码
            if (bm == null) {
                return;
            }
            Bitmap bit = Bitmap.createScaledBitmap(bm, 120, 120, false);
            if (bit != null) {
                iv_news_lettle.setImageBitmap(bit);
            }
            setBitmap(bm);

        }
    }
    /**
     * Compresses to JPEG at quality 30 into bytes, replacing any earlier picture, then recycles
     * the passed bitmap, so callers must not use it afterwards.
     */
    private void setBitmap(Bitmap bm){
        ByteArrayOutputStream outputstream = null;
        try {
            outputstream = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 30, outputstream);
            bm.recycle();
        } finally {
            try {
                if (outputstream != null) {
                    bytes = outputstream.toByteArray();
                }
                if (outputstream != null) {
                    outputstream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Pops up the camera, gallery and cancel chooser below the image button, shifted 75 dp left;
     * its buttons report to this activity's onClick, which dismisses it.
     */
    private void showSelectHeader(){
        LayoutInflater mLayoutInflater = LayoutInflater.from(getApplicationContext());
        View view = mLayoutInflater.inflate(R.layout.mycenter_edit_inofr_select_header, null);
        Button mycenter_edit_camera = (Button)view.findViewById(R.id.mycenter_edit_camera);
        mycenter_edit_camera.setOnClickListener(this);
        Button mycenter_edit_album = (Button)view.findViewById(R.id.mycenter_edit_album);
        mycenter_edit_album.setOnClickListener(this);
        Button mycenter_edit_cancel = (Button)view.findViewById(R.id.mycenter_edit_cancel);
        mycenter_edit_cancel.setOnClickListener(this);
        pw = new PopupWindow(view, DensityUtil.dip2px(getApplicationContext(), 160), DensityUtil.dip2px(getApplicationContext(), 150), true);
        // A background drawable is set so the focusable popup can be closed by touching outside
        // it.
        pw.setBackgroundDrawable(new ColorDrawable(0));
        pw.showAsDropDown(addnewsImage, DensityUtil.dip2px(getApplicationContext(), -75),0);
    }
    MemoryCache cache = MemoryCache.getSingleInstance();
    /**
     * Computed once when the activity object is built, so every capture in one screen instance
     * writes to the same file, named from that creation time as IMG_ plus date and time plus .jpg.
     */
    String mPhotoPath = Environment.getExternalStorageDirectory() + File.separator + getPhotoFileName();
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mycenter_edit_camera:
                pw.dismiss();
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = new File(mPhotoPath);
                // Creates an empty file up front; if the capture is cancelled it stays empty and
                // decoding in onActivityResult yields null.
                if (!file.exists()) {
                    try {
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Uri fileuri = Uri.fromFile(file);
                // The camera writes the full photo to this file rather than returning a thumbnail
                // in the intent.
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, fileuri);
                startActivityForResult(intentFromCapture, CAPTURE_CODE);
                break;
            case R.id.mycenter_edit_album:
                pw.dismiss();
                Intent intentForPick = new Intent(Intent.ACTION_PICK,null);
                intentForPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intentForPick, IMAGE_CODE);
                break;
            case R.id.mycenter_edit_cancel:
                pw.dismiss();
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    

    private void hideSoftInput() {
    	PhoneStateUtil.hideSoftKeyBroad(getApplicationContext(), read_add_anotation_et_content);
    }
}
