/*
 * Shows a drop-down grid of emoticon images under an EditText and, when one is tapped, inserts its
 * bracketed text token into the field with an ImageSpan that draws a 40×40 copy of the image over
 * that token. Static tables, built once when the class loads and shared by every instance, tie
 * tokens to drawable ids in both directions, and an ordered list of ids fixes the order of the
 * grid cells. The adapter reads that list for each cell, and the click listener maps the tapped
 * position back through the same list to a drawable id and then to its token. The constructor
 * builds the grid and wires the listener, but nothing appears until showAsDropDown is called; that
 * call hides the keyboard first and then opens a new popup anchored to the given view.
 */
package cn.mibetia.androidpad.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.mibetia.lexin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionView {
	/**
	 * Holds no data of its own; every count, item and cell image comes from the static
	 * imageShowList.
	 */
	private GridViewAdapter adapter;
	/**
	 * Null until the first showAsDropDown call, and replaced by a new PopupWindow on each later
	 * call.
	 */
	private PopupWindow pop;
	/**
	 * Target field: its width sets the popup width, its caret picks where a token is inserted, and
	 * its window token is used to hide the keyboard.
	 */
	private EditText et;
	private GridView gridView;
	/**
	 * Root of the inflated expression_layouts layout, reused as the content of every popup this
	 * instance opens.
	 */
	private View view;
	private String result;

	private Context context;
	/**
	 * Bracketed token to drawable id, filled in the static block below and shared by all
	 * instances.
	 */
	private static Map<String, Integer> imageContainer = new HashMap<String, Integer>();
	/**
	 * Drawable id to bracketed token; the click listener uses it to turn a tapped image into text,
	 * so every id in imageShowList needs an entry here or the token lookup yields null.
	 */
	private static Map<Integer, String> imageShow = new HashMap<Integer, String>();
	/**
	 * Order of grid cells: cell n shows the drawable whose id is imageShowList.get(n).
	 */
	private static List<Integer> imageShowList = new ArrayList<Integer>(); 
	private static int type;
	
	/**
	 * Caches the ImageView of a cell so that findViewById runs only when a cell is first inflated,
	 * not each time a recycled cell is rebound.
	 */
	private static class ViewHolder {
		ImageView iv_press;
	}

	private class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imageShowList == null ? 0 : imageShowList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the Integer drawable id for the position, not a view.
			return imageShowList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when the grid passes one back, taking its holder from the tag;
		 * otherwise it inflates express_show_item and stores a new holder as the tag.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ViewHolder holder;
			if (convertView != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				holder = new ViewHolder();

				view = View.inflate(context, R.layout.express_show_item, null);
				holder.iv_press = (ImageView) view
						.findViewById(R.id.iv_press_show);
				view.setTag(holder);
			}
			// Runs on every call, new or recycled, because a recycled cell still shows the image
			// of the position it last held.
			holder.iv_press.setBackgroundResource(imageShowList.get(position));
			return view;
		}

	}

	/**
	 * The context is kept for inflating cells and decoding resources; et is the field that
	 * receives inserted tokens.
	 */
	public ExpressionView(final Context context, EditText et) {
		this.context = context;
		this.et = et;

		// The grid lives inside this inflated layout, so the popup shows the whole layout, not the
		// bare GridView.
		view = View.inflate(context, R.layout.expression_layouts, null);
		gridView = (GridView) view.findViewById(R.id.expression_iv);

		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Decodes the full-size bitmap of the tapped cell's drawable; decodeResource
				// returns null when the resource cannot be decoded as a bitmap, and then nothing
				// is inserted.
				Bitmap bitmap = BitmapFactory.decodeResource(
						context.getResources(),
						imageShowList.get(position));
				if (null != bitmap) {
					int rawHeigh = bitmap.getHeight();
					int rawWidth = bitmap.getWidth();
					// The target size is fixed at 40×40 pixels whatever the source size.
					int newHeight = 40;
					int newWidth = 40;
					// 计算缩放因子
					float heightScale = ((float) newHeight) / rawHeigh;
					// Width and height are scaled on their own, so the aspect ratio is not kept: a
					// 60×80 source gives widthScale 40/60 ≈ 0.667 and heightScale 40/80 = 0.5, and
					// both sides come out at 40.
					float widthScale = ((float) newWidth) / rawWidth;
					// 新建立矩阵
					Matrix matrix = new Matrix();
					matrix.postScale(widthScale, heightScale);
					// 压缩后图片的宽和高以及kB大小均会变化
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
							rawWidth, rawHeigh, matrix, true);
					// The span draws newBitmap in place of the characters it covers; the
					// characters themselves stay in the text.
					ImageSpan imageSpan = new ImageSpan(context, newBitmap);
					// Position to drawable id through imageShowList, then id to token through
					// imageShow, e.g. "[微笑]".
					String emojiStr = imageShow.get(imageShowList
							.get(position));
					SpannableString spannableString = new SpannableString(
							emojiStr);
					// The span runs from '[' to just past ']'. For "[微笑]", indexOf('[') is 0 and
					// indexOf(']') + 1 is 4, the string's length, so the image covers the whole
					// token; EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the span.
					spannableString.setSpan(imageSpan,
							emojiStr.indexOf('['),
							emojiStr.indexOf(']') + 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					// 得到光标的起始位置。
					int start = et.getSelectionStart();
					// 获得输入的文字内容
					Editable editable = et.getEditableText();
					// Inserts at the caret and shifts any text after it to the right; since the
					// underlying text holds the token, reading the field as a plain string gives
					// back the bracketed token rather than an image.
					editable.insert(start, spannableString); // 先得到光标位置，再把表情插入
				}

			}
		});

	}

	/**
	 * Anchors the popup to the view passed in, which need not be the EditText, while the popup
	 * width still comes from the EditText.
	 */
	public void showAsDropDown(View view) {
		// Hides the keyboard first so the grid is not covered by it when it drops down.
		hideSoftInput(et);
		// Height wraps the grid content, and the final true makes the popup focusable so it takes
		// touches and key events while shown.
		pop = new PopupWindow(this.view, et.getWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A non-null background, here color 0 (fully transparent), is what lets a focusable popup
		// be closed by an outside touch or the back key on older platform versions.
		pop.setBackgroundDrawable(new ColorDrawable(0));

		// Offsets of 0, 0 place the popup's top-left corner right under the anchor's bottom-left
		// corner.
		pop.showAsDropDown(view, 0, 0);
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param view
	 */
	private void hideSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token whatever view is passed, with flags 0.
		imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	private void showSoftInput(View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(view.getWindowToken(), 0);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	static {
		// Static initializers run in text order after the field initializers above, so the maps
		// and list already exist here; each group of tokens goes into imageContainer and is then
		// mirrored into imageShow.
		imageContainer.put("[微笑]", R.drawable.weixiao);
		imageContainer.put("[撇嘴]", R.drawable.pizui);
		imageContainer.put("[色]", R.drawable.se);
		imageContainer.put("[发呆]", R.drawable.fadai);
		imageContainer.put("[得意]", R.drawable.deyi);
		imageContainer.put("[流泪]", R.drawable.liulei);
		imageContainer.put("[害羞]", R.drawable.haixiu);
		imageContainer.put("[闭嘴]", R.drawable.bizui);
		imageContainer.put("[睡]", R.drawable.shuijiao);

		// Reverse entries for the same group, keyed by drawable id, which the click listener reads
		// to find the text to insert.
		imageShow.put(R.drawable.weixiao, "[微笑]");
		imageShow.put(R.drawable.pizui, "[撇嘴]");
		imageShow.put(R.drawable.se, "[色]");
		imageShow.put(R.drawable.fadai, "[发呆]");
		imageShow.put(R.drawable.deyi, "[得意]");
		imageShow.put(R.drawable.liulei, "[流泪]");
		imageShow.put(R.drawable.haixiu, "[害羞]");
		imageShow.put(R.drawable.bizui, "[闭嘴]");
		imageShow.put(R.drawable.shuijiao, "[睡]");

		// Next group of token-to-drawable entries, filled the same way.
		imageContainer.put("[大哭]", R.drawable.daku);
		imageContainer.put("[尴尬]", R.drawable.gangga);
		imageContainer.put("[发怒]", R.drawable.fanu);
		imageContainer.put("[调皮]", R.drawable.tiaopi);
		imageContainer.put("[呲牙]", R.drawable.ciya);
		imageContainer.put("[惊讶]", R.drawable.jingya);
		imageContainer.put("[难过]", R.drawable.nanguo);
		imageContainer.put("[酷]", R.drawable.ku);
		imageContainer.put("[冷汗]", R.drawable.lenghan);
		imageContainer.put("[抓狂]", R.drawable.zhuakuang);
		imageContainer.put("[吐]", R.drawable.tu);

		// Reverse entries for this group.
		imageShow.put(R.drawable.daku, "[大哭]");
		imageShow.put(R.drawable.gangga, "[尴尬]");
		imageShow.put(R.drawable.fanu, "[发怒]");
		imageShow.put(R.drawable.tiaopi, "[调皮]");
		imageShow.put(R.drawable.ciya, "[呲牙]");
		imageShow.put(R.drawable.jingya, "[惊讶]");
		imageShow.put(R.drawable.nanguo, "[难过]");
		imageShow.put(R.drawable.ku, "[酷]");
		imageShow.put(R.drawable.lenghan, "[冷汗]");
		imageShow.put(R.drawable.zhuakuang, "[抓狂]");
		imageShow.put(R.drawable.tu, "[吐]");

		// Next group of token-to-drawable entries.
		imageContainer.put("[偷笑]", R.drawable.touxiao);
		imageContainer.put("[可爱]", R.drawable.keai);
		imageContainer.put("[白眼]", R.drawable.baiyan);
		imageContainer.put("[傲慢]", R.drawable.aoman);
		imageContainer.put("[饥饿]", R.drawable.er);
		imageContainer.put("[困]", R.drawable.kun);
		imageContainer.put("[惊恐]", R.drawable.jingkong);
		imageContainer.put("[流汗]", R.drawable.liuhan);
		imageContainer.put("[憨笑]", R.drawable.haha);
		imageContainer.put("[大兵]", R.drawable.dabing);
		imageContainer.put("[奋斗]", R.drawable.fendou);
		imageContainer.put("[咒骂]", R.drawable.ma);
		imageContainer.put("[疑问]", R.drawable.wen);
		imageContainer.put("[嘘]", R.drawable.xu);
		imageContainer.put("[晕]", R.drawable.yun);

		// Reverse entries for this group.
		imageShow.put(R.drawable.touxiao, "[偷笑]");
		imageShow.put(R.drawable.keai, "[可爱]");
		imageShow.put(R.drawable.baiyan, "[白眼]");
		imageShow.put(R.drawable.aoman, "[傲慢]");
		imageShow.put(R.drawable.er, "[饥饿]");
		imageShow.put(R.drawable.kun, "[困]");
		imageShow.put(R.drawable.jingkong, "[惊恐]");
		imageShow.put(R.drawable.liuhan, "[流汗]");
		imageShow.put(R.drawable.haha, "[憨笑]");
		imageShow.put(R.drawable.dabing, "[大兵]");
		imageShow.put(R.drawable.fendou, "[奋斗]");
		imageShow.put(R.drawable.ma, "[咒骂]");
		imageShow.put(R.drawable.wen, "[疑问]");
		imageShow.put(R.drawable.xu, "[嘘]");
		imageShow.put(R.drawable.yun, "[晕]");

		// Next group of token-to-drawable entries.
		imageContainer.put("[折磨]", R.drawable.zhemo);
		imageContainer.put("[衰]", R.drawable.shuai);
		imageContainer.put("[骷髅]", R.drawable.kulou);
		imageContainer.put("[敲打]", R.drawable.da);
		imageContainer.put("[再见]", R.drawable.zaijian);
		imageContainer.put("[擦汗]", R.drawable.cahan);
		imageContainer.put("[抠鼻]", R.drawable.bishi);
		imageContainer.put("[鼓掌]", R.drawable.guzhang);
		imageContainer.put("[糗大了]", R.drawable.qioudale);
		imageContainer.put("[坏笑]", R.drawable.huaixiao);
		imageContainer.put("[左哼哼]", R.drawable.zuohengheng);
		imageContainer.put("[右哼哼]", R.drawable.youhengheng);
		imageContainer.put("[哈欠]", R.drawable.haqian);
		imageContainer.put("[鄙视]", R.drawable.bishi);
		imageContainer.put("[委屈]", R.drawable.weiqu);
		imageContainer.put("[快哭了]", R.drawable.kuaikule);
		imageContainer.put("[阴险]", R.drawable.yinxian);
		imageContainer.put("[亲亲]", R.drawable.qinqin);
		imageContainer.put("[吓]", R.drawable.xia);

		// Reverse entries for this group.
		imageShow.put(R.drawable.zhemo,"[折磨]");
		imageShow.put(R.drawable.shuai,"[衰]");
		imageShow.put(R.drawable.kulou,"[骷髅]");
		imageShow.put(R.drawable.da,"[敲打]");
		imageShow.put(R.drawable.zaijian,"[再见]");
		imageShow.put(R.drawable.cahan,"[擦汗]");
		imageShow.put(R.drawable.bishi,"[抠鼻]");
		imageShow.put(R.drawable.guzhang,"[鼓掌]");
		imageShow.put(R.drawable.qioudale,"[糗大了]");
		imageShow.put(R.drawable.huaixiao,"[坏笑]");
		imageShow.put(R.drawable.zuohengheng,"[左哼哼]");
		imageShow.put(R.drawable.youhengheng,"[右哼哼]");
		imageShow.put(R.drawable.haqian,"[哈欠]");
		imageShow.put(R.drawable.bishi,"[鄙视]");
		imageShow.put(R.drawable.weiqu,"[委屈]");
		imageShow.put(R.drawable.kuaikule,"[快哭了]");
		imageShow.put(R.drawable.yinxian,"[阴险]");
		imageShow.put(R.drawable.qinqin,"[亲亲]");
		imageShow.put(R.drawable.xia,"[吓]");
		
		// Next group of token-to-drawable entries.
		imageContainer.put("[可怜]", R.drawable.kelian);
		imageContainer.put("[菜刀]", R.drawable.caidao);
		imageContainer.put("[西瓜]", R.drawable.xigua);
		imageContainer.put("[啤酒]", R.drawable.pijiu);
		imageContainer.put("[篮球]", R.drawable.lanqiu);
		imageContainer.put("[乒乓]", R.drawable.pingpang);
		imageContainer.put("[咖啡]", R.drawable.kafei);
		imageContainer.put("[饭]", R.drawable.fan);
		imageContainer.put("[猪头]", R.drawable.zhutou);
		imageContainer.put("[玫瑰]", R.drawable.hua);
		imageContainer.put("[凋谢]", R.drawable.diaoxie);
		imageContainer.put("[示爱]", R.drawable.kiss);
		imageContainer.put("[爱心]", R.drawable.love);
		imageContainer.put("[心碎]", R.drawable.xinsui);
		imageContainer.put("[蛋糕]", R.drawable.dangao);
		imageContainer.put("[闪电]", R.drawable.shandian);
		imageContainer.put("[炸弹]", R.drawable.zhadan);

		// Reverse entries for this group.
		imageShow.put(R.drawable.kelian, "[可怜]");
		imageShow.put(R.drawable.caidao, "[菜刀]");
		imageShow.put(R.drawable.xigua, "[西瓜]");
		imageShow.put(R.drawable.pijiu, "[啤酒]");
		imageShow.put(R.drawable.lanqiu, "[篮球]");
		imageShow.put(R.drawable.pingpang, "[乒乓]");
		imageShow.put(R.drawable.kafei, "[咖啡]");
		imageShow.put(R.drawable.fan, "[饭]");
		imageShow.put(R.drawable.zhutou, "[猪头]");
		imageShow.put(R.drawable.hua, "[玫瑰]");
		imageShow.put(R.drawable.diaoxie, "[凋谢]");
		imageShow.put(R.drawable.kiss, "[示爱]");
		imageShow.put(R.drawable.love, "[爱心]");
		imageShow.put(R.drawable.xinsui, "[心碎]");
		imageShow.put(R.drawable.dangao, "[蛋糕]");
		imageShow.put(R.drawable.shandian, "[闪电]");
		imageShow.put(R.drawable.zhadan, "[炸弹]");

		// Next group, including the Latin tokens [NO] and [OK]; the span code needs only the '['
		// and ']' marks, not Chinese text.
		imageContainer.put("[刀]", R.drawable.dao);
		imageContainer.put("[足球]", R.drawable.zuqiu);
		imageContainer.put("[瓢虫]", R.drawable.chong);
		imageContainer.put("[便便]", R.drawable.dabian);
		imageContainer.put("[月亮]", R.drawable.yueliang);
		imageContainer.put("[太阳]", R.drawable.taiyang);
		imageContainer.put("[礼物]", R.drawable.liwu);
		imageContainer.put("[拥抱]", R.drawable.yongbao);
		imageContainer.put("[强]", R.drawable.qiang);
		imageContainer.put("[弱]", R.drawable.ruo);
		imageContainer.put("[握手]", R.drawable.woshou);
		imageContainer.put("[胜利]", R.drawable.shengli);
		imageContainer.put("[抱拳]", R.drawable.peifu);
		imageContainer.put("[勾引]", R.drawable.gouyin);
		imageContainer.put("[拳头]", R.drawable.quantou);
		imageContainer.put("[差劲]", R.drawable.chajin);
		imageContainer.put("[给力]", R.drawable.geili);
		imageContainer.put("[NO]", R.drawable.no);
		imageContainer.put("[OK]", R.drawable.ok);

		// Reverse entries for this group.
		imageShow.put(R.drawable.dao ,"[刀]");
		imageShow.put(R.drawable.zuqiu ,"[足球]");
		imageShow.put(R.drawable.chong ,"[瓢虫]");
		imageShow.put(R.drawable.dabian ,"[便便]");
		imageShow.put(R.drawable.yueliang ,"[月亮]");
		imageShow.put(R.drawable.taiyang ,"[太阳]");
		imageShow.put(R.drawable.liwu ,"[礼物]");
		imageShow.put(R.drawable.yongbao ,"[拥抱]");
		imageShow.put(R.drawable.qiang ,"[强]");
		imageShow.put(R.drawable.ruo ,"[弱]");
		imageShow.put(R.drawable.woshou ,"[握手]");
		imageShow.put(R.drawable.shengli ,"[胜利]");
		imageShow.put(R.drawable.peifu ,"[抱拳]");
		imageShow.put(R.drawable.gouyin ,"[勾引]");
		imageShow.put(R.drawable.quantou ,"[拳头]");
		imageShow.put(R.drawable.chajin ,"[差劲]");
		imageShow.put(R.drawable.geili ,"[给力]");
		imageShow.put(R.drawable.no ,"[NO]");
		imageShow.put(R.drawable.ok ,"[OK]");

		// Last group of token-to-drawable entries.
		imageContainer.put("[干杯]", R.drawable.cheer);
		imageContainer.put("[飞吻]", R.drawable.feiwen);
		imageContainer.put("[跳跳]", R.drawable.tiao);
		imageContainer.put("[发抖]", R.drawable.fadou);
		imageContainer.put("[怄火]", R.drawable.danu);
		imageContainer.put("[转圈]", R.drawable.zhuanquan);
		imageContainer.put("[磕头]", R.drawable.ketou);
		imageContainer.put("[回头]", R.drawable.huitou);
		imageContainer.put("[跳绳]", R.drawable.tiaosheng);
		imageContainer.put("[挥手]", R.drawable.huishou);
		imageContainer.put("[激动]", R.drawable.jidong);
		imageContainer.put("[街舞]", R.drawable.tiaowu);
		imageContainer.put("[献吻]", R.drawable.xianwen);
		imageContainer.put("[左太极]", R.drawable.zuotaiji);
		imageContainer.put("[右太极]", R.drawable.youtaiji);

		// Reverse entries for the last group.
		imageShow.put(R.drawable.cheer,"[干杯]");
		imageShow.put(R.drawable.feiwen, "[飞吻]");
		imageShow.put(R.drawable.tiao, "[跳跳]");
		imageShow.put(R.drawable.fadou,  "[发抖]");
		imageShow.put(R.drawable.danu,  "[怄火]");
		imageShow.put(R.drawable.zhuanquan,  "[转圈]");
		imageShow.put(R.drawable.ketou ,"[磕头]");
		imageShow.put(R.drawable.huitou,  "[回头]");
		imageShow.put(R.drawable.tiaosheng,"[跳绳]");
		imageShow.put(R.drawable.huishou,  "[挥手]");
		imageShow.put(R.drawable.jidong,  "[激动]");
		imageShow.put(R.drawable.tiaowu,  "[街舞]");
		imageShow.put(R.drawable.xianwen,  "[献吻]");
		imageShow.put(R.drawable.zuotaiji,  "[左太极]");
		imageShow.put(R.drawable.youtaiji,  "[右太极]");

		// Grid order, filled after both maps; a drawable that has token entries but is not listed
		// here is never shown in the grid, and each id added here must also be a key in imageShow.
		imageShowList.add(R.drawable.weixiao);
		imageShowList.add(R.drawable.pizui);
		imageShowList.add(R.drawable.se);
		imageShowList.add(R.drawable.fadai);
		imageShowList.add(R.drawable.deyi);
		imageShowList.add(R.drawable.liulei);
		imageShowList.add(R.drawable.haixiu);
		imageShowList.add(R.drawable.bizui);
		imageShowList.add(R.drawable.shuijiao);
		imageShowList.add(R.drawable.daku);
		
		// Grid order continues in rows of ten adds; the blank lines mark groups only and do not
		// affect layout.
		imageShowList.add(R.drawable.gangga);
		imageShowList.add(R.drawable.fanu);
		imageShowList.add(R.drawable.tiaopi);
		imageShowList.add(R.drawable.ciya);
		imageShowList.add(R.drawable.jingya);
		imageShowList.add(R.drawable.nanguo);
		imageShowList.add(R.drawable.ku);
		imageShowList.add(R.drawable.lenghan);
		imageShowList.add(R.drawable.zhuakuang);
		imageShowList.add(R.drawable.tu);
		
		imageShowList.add(R.drawable.touxiao);
		imageShowList.add(R.drawable.keai);
		imageShowList.add(R.drawable.baiyan);
		imageShowList.add(R.drawable.aoman);
		imageShowList.add(R.drawable.er);
		imageShowList.add(R.drawable.kun);
		imageShowList.add(R.drawable.jingkong);
		imageShowList.add(R.drawable.liuhan);
		imageShowList.add(R.drawable.haha);
		imageShowList.add(R.drawable.dabing);
		
		imageShowList.add(R.drawable.fendou);
		imageShowList.add(R.drawable.ma);
		imageShowList.add(R.drawable.wen);
		imageShowList.add(R.drawable.xu);
		imageShowList.add(R.drawable.yun);
		imageShowList.add(R.drawable.zhemo);
		imageShowList.add(R.drawable.shuai);
		imageShowList.add(R.drawable.kulou);
		imageShowList.add(R.drawable.da);
		imageShowList.add(R.drawable.zaijian);
		
		imageShowList.add(R.drawable.cahan);
		imageShowList.add(R.drawable.bishi);
		imageShowList.add(R.drawable.guzhang);
		imageShowList.add(R.drawable.qioudale);
		imageShowList.add(R.drawable.huaixiao);
		imageShowList.add(R.drawable.zuohengheng);
		imageShowList.add(R.drawable.youhengheng);
		imageShowList.add(R.drawable.haqian);
		imageShowList.add(R.drawable.bishi);
		imageShowList.add(R.drawable.weiqu);
		
		imageShowList.add(R.drawable.kuaikule);
		imageShowList.add(R.drawable.yinxian);
		imageShowList.add(R.drawable.qinqin);
		imageShowList.add(R.drawable.xia);
		imageShowList.add(R.drawable.kelian);
		imageShowList.add(R.drawable.caidao);
		imageShowList.add(R.drawable.xigua);
		imageShowList.add(R.drawable.pijiu);
		imageShowList.add(R.drawable.lanqiu);
		imageShowList.add(R.drawable.pingpang);
		
		imageShowList.add(R.drawable.kafei);
		imageShowList.add(R.drawable.fan);
		imageShowList.add(R.drawable.zhutou);
		imageShowList.add(R.drawable.hua);
		imageShowList.add(R.drawable.diaoxie);
		imageShowList.add(R.drawable.kiss);
		imageShowList.add(R.drawable.love);
		imageShowList.add(R.drawable.xinsui);
		imageShowList.add(R.drawable.dangao);
		imageShowList.add(R.drawable.shandian);
		
		imageShowList.add(R.drawable.zhadan);
		imageShowList.add(R.drawable.dao);
		imageShowList.add(R.drawable.zuqiu);
		imageShowList.add(R.drawable.chong);
		imageShowList.add(R.drawable.dabian);
		imageShowList.add(R.drawable.yueliang);
		imageShowList.add(R.drawable.taiyang);
		imageShowList.add(R.drawable.liwu);
		imageShowList.add(R.drawable.yongbao);
		imageShowList.add(R.drawable.qiang);
		
		imageShowList.add(R.drawable.ruo);
		imageShowList.add(R.drawable.woshou);
		imageShowList.add(R.drawable.peifu);
		imageShowList.add(R.drawable.gouyin);
		imageShowList.add(R.drawable.quantou);
		imageShowList.add(R.drawable.chajin);
		imageShowList.add(R.drawable.geili);
		imageShowList.add(R.drawable.no);
		imageShowList.add(R.drawable.ok);
		imageShowList.add(R.drawable.cheer);
		
		imageShowList.add(R.drawable.feiwen);
		imageShowList.add(R.drawable.tiao);
		imageShowList.add(R.drawable.fadou);
		imageShowList.add(R.drawable.danu);
		imageShowList.add(R.drawable.zhuanquan);
		imageShowList.add(R.drawable.ketou);
		imageShowList.add(R.drawable.huitou);
		imageShowList.add(R.drawable.tiaosheng);
		imageShowList.add(R.drawable.huishou);
		imageShowList.add(R.drawable.jidong);
		
		imageShowList.add(R.drawable.tiaowu);
		imageShowList.add(R.drawable.xianwen);
		imageShowList.add(R.drawable.zuotaiji);
		// Last cell of the grid; the list's size here is what getCount reports.
		imageShowList.add(R.drawable.youtaiji);
	}

}
