/*
 * Shows and closes the app's prompts: a loading progress dialog, a full-screen transparent dialog
 * that catches touches, two custom-view dialogs, alert dialogs, toasts and drop-down popups. Each
 * kind of tracked overlay has one static field holding its latest instance, so a show call and its
 * matching close call can run from different callers and still reach the same window. The
 * transparent and common dialogs are only created when none is already showing. The custom dialog
 * and popups are replaced on each call instead. The two main toast methods share one timestamp, so
 * together they show at most one toast per two seconds.
 */
package cn.mibetia.androidpad.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.view.widget.AutoHideSoftDialog;
import cn.mibetia.androidpad.view.widget.CustomDialog;
import cn.mibetia.androidpad.view.widget.CustomTransParentDialog;
import cn.mibetia.androidpad.view.widget.TransParentDialog;

import cn.mibetia.lexin.R;

/**
 * 通知管理器
 */
public class PromptManager {
    private static String TAG;
    private static ProgressDialog dialog;//显示的加载进度ProgressDialog
    /**
     * Last time a throttled toast was shown, in epoch milliseconds; both showToast overloads read
     * and update it.
     */
    private static long exitTime;//吐丝信息的时间比较
    private static TransParentDialog transparentDialog;//用来拦截触屏事件
    private static CustomDialog myDialog;
    private static CustomTransParentDialog customDialog;
    private static AutoHideSoftDialog autoHide;
    private static PopupWindow pop_select;
    /**
     * Constant true, so every `if (isShow)` branch below always calls show().
     */
    private final static boolean isShow = true;

    /**
     * 显示进度ProgressDialog
     */
    public static void showProgressDialog(Context context) {
        // Closes any earlier progress dialog first, because the field only keeps the newest one
        // and an overwritten dialog could no longer be closed through closeProgressDialog.
        closeProgressDialog();
        dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.prompt_title);
        // Only outside taps are blocked; setCancelable is left unchanged, so the back key can
        // still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage("请等候，数据加载中……");
        dialog.show();
    }

    /**
     * 关闭进度Dialog
     */
    public static void closeProgressDialog() {
        if (dialog != null && dialog.isShowing()) {
            // dismiss() can throw if the dialog's window is no longer attached; any exception here
            // is swallowed so callers never fail on close.
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /*************************************************************************************************
     **************************************全屏透明可拦截触屏事件的Dialog************************************
     *****************************************************************************************************
     */
    public static void showTransParentDialog(Context context) {
        // If a transparent dialog is already showing, the call does nothing, so repeated show
        // calls don't stack and one close call removes it.
        if (transparentDialog == null || !transparentDialog.isShowing()) {
            transparentDialog = new TransParentDialog(context, cn.mibetia.lexin.R.style.transparentDialog);
            Window win = transparentDialog.getWindow();
            LayoutParams params = new LayoutParams();
            params.gravity = Gravity.CENTER;
            win.setAttributes(params);
            // Outside taps must not dismiss it, since its job is to swallow touches until
            // closeTransParentDialog is called.
            transparentDialog.setCanceledOnTouchOutside(false);
            if (isShow) {
                transparentDialog.show();
            }
        }
    }

    /**
     * 关闭全屏透明Dialog
     */
    public static void closeTransParentDialog() {
        if (transparentDialog != null && transparentDialog.isShowing()) {
            try {
                transparentDialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /*******************************************************************************
     * 全屏自定义Dialog********************************************
     ************************************************************************
     *
     */
    public static CustomDialog showCustomDialog(Context context, View v, final int touchX, final int touchY) {
        // The dialog is kept in the static field and returned, so either closeCustomDialog or the
        // caller can dismiss it.
        myDialog = new CustomDialog(context, cn.mibetia.lexin.R.style.MyDialogStyle, v);
        // Clearing this flag lets the soft keyboard work with editable fields inside the supplied
        // view.
        myDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        Window win = myDialog.getWindow();
        LayoutParams params = new LayoutParams();
        // Fixed 500-pixel offsets on both axes, applied through the window attributes.
        params.x = 500;
        params.y = 500;
        win.setAttributes(params);
        myDialog.setCanceledOnTouchOutside(true);
        if (isShow) {
            myDialog.show();
        }
        return myDialog;
    }

    /************************************************
     * 自定义的dialog
     **********************************************************
     */
    public static synchronized void showCommonDialog(Context context, View v, int gravity, boolean isDisMiss) {
        // While a common dialog is showing, a new call is ignored and its view v is not displayed.
        if (customDialog == null || !customDialog.isShowing()) {
            customDialog = new CustomTransParentDialog(context, cn.mibetia.lexin.R.style.transparentDialog, v);
            Window win = customDialog.getWindow();
            LayoutParams params = new LayoutParams();
            params.gravity = gravity;
            win.setAttributes(params);
            // isDisMiss decides whether tapping outside the dialog dismisses it.
            customDialog.setCanceledOnTouchOutside(isDisMiss);
            if (isShow) {
                customDialog.show();
            }
        }
    }

    /**
     * 显示自定义View的AlertDialog
     */
    public static synchronized AlertDialog.Builder showDisMissDialog(Context context, View v, EditText et) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // This local dialog hides the static progress field, so the AlertDialog is not tracked and
        // no close method here reaches it. The returned builder has already produced the dialog,
        // so changing the builder afterwards does not alter the one on screen.
        AlertDialog dialog = builder.create();
        // Zero spacing on all four sides, so v fills the dialog's content area.
        dialog.setView(v, 0, 0, 0, 0);
        dialog.show();
        return builder;
    }

    /**
     * Pairs with showCommonDialog: it closes customDialog, not the dialog from showCustomDialog.
     */
    public static void closeMyCustomDialog() {
        if (customDialog != null && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    /*******************************************************************************
     * 关闭
     ********************************************
     ************************************************************************
     *
     */
    public static void closeCustomDialog() {
        // Pairs with showCustomDialog; only the most recently created instance can be closed here.
        if (myDialog != null && myDialog.isShowing()) {
            myDialog.dismiss();
        }
    }

    public static void showNoNetWork(final Context context) {
        new AlertDialog.Builder(context).setIcon(cn.mibetia.lexin.R.drawable.hanwenlogo72).setTitle(R.string.prompt_title)
                .setMessage("当前无网络")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent intent = new Intent();
                        // Explicit component name; startActivity throws ActivityNotFoundException
                        // if the device has no such settings activity.
                        intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("知道了", null)
                .show();
    }

    /*******************************************************************
     * 显示Toast吐丝**********************************************
     ******************************************************************
     *
     * @param msg
     */
    public static void showToast(Context context, String msg) {
        // Throttle example: after a toast at t=10000, a call at 11500 gives 1500 ≤ 2000 and is
        // dropped, while a call at 12001 is shown and sets exitTime to 12001.
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View view = View.inflate(context, cn.mibetia.lexin.R.layout.mytoast, null);
            TextView tv = (TextView) view.findViewById(cn.mibetia.lexin.R.id.toast_tv);
            tv.setText(msg);
            // Replaces the default toast view with the mytoast layout, whose text view gets the
            // message.
            toast.setView(view);
            toast.show();
        }
    }

    /**
     * msg is a string resource id; TextView.setText(int) resolves it.
     */
    public static void showToast(Context context, int msg) {
        if (System.currentTimeMillis() - exitTime > 2000) {
            exitTime = System.currentTimeMillis();
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            // A positive y offset with CENTER gravity moves the toast down, here by a quarter of
            // GloableParams.HEIGHT.
            toast.setGravity(Gravity.CENTER, 0, GloableParams.HEIGHT / 4);
            View view = View.inflate(context, cn.mibetia.lexin.R.layout.mytoast, null);
            TextView tv = (TextView) view.findViewById(cn.mibetia.lexin.R.id.toast_tv);
            tv.setText(msg);
            toast.setView(view);
            toast.show();
        }
    }

    /***********************************************************************************
     * 显示Toast吐丝 只限测试时使用***************************************
     **********************************************************************
     */
    public static void showToastTest(Context context, String msg) {
        // Not throttled and uses the default toast layout.
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showErrorDialog(Context context, int message) {
        String str = context.getString(message);
        // The only button dismisses the dialog.
        new AlertDialog.Builder(context).setIcon(cn.mibetia.lexin.R.drawable.hanwenlogo72).setTitle(R.string.prompt_title).setMessage(str).setNegativeButton("错误提示", null).show();
    }

    public static void showMyToast(String text) {
        // Uses the shared GloableParams.context, so that field must be set before this is called.
        // Not throttled, unlike showToast.
        Toast toast = Toast.makeText(GloableParams.context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = View.inflate(GloableParams.context, cn.mibetia.lexin.R.layout.mytoast, null);
        TextView tv = (TextView) view.findViewById(cn.mibetia.lexin.R.id.toast_tv);
        tv.setText(text);
        toast.setView(view);
        toast.show();
    }

    /**
     * 显示popWindow
     *
     * @param view
     * @param dropof
     */
    public synchronized static void showPopWindow(View view, View dropof) {
        // Width is the anchor's width plus 20 px. focusable=true gives the popup input focus. Each
        // call replaces pop_select, so closePopWindow only reaches the latest popup.
        pop_select = new PopupWindow(view, dropof.getWidth() + 20, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background, even a fully transparent one, is what lets a PopupWindow close on
        // outside touches on older Android versions.
        pop_select.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Drops down from the anchor's bottom-left corner with no offset.
        pop_select.showAsDropDown(dropof, 0, 0);
    }

    /**
     * 显示popWindow
     *
     * @param view
     * @param dropof
     */
    public synchronized static void showPopView(View view, View dropof) {
        // Same as showPopWindow, but the popup sizes itself to its content instead of to the
        // anchor's width.
        pop_select = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pop_select.setBackgroundDrawable(new ColorDrawable(0x00000000));
        pop_select.showAsDropDown(dropof, 0, 0);
    }

    // 关闭popWindow
    public synchronized static void closePopWindow() {
        if (pop_select != null && pop_select.isShowing()) {
            pop_select.dismiss();
        }
    }
}
