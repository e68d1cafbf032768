/*
 * Abstract base for the app's fragments that keeps each instance on Controller.eventBus for its
 * lifetime and turns each Action event into calls on overridable hooks. onCreate registers the
 * fragment and captures the host activity, its resources, a FragmentUtils and a ProgressDialog, so
 * every helper here needs onCreate to have run first. onEventMainThread routes the error code to
 * update and the request id to updates, whose hooks are empty here and meant to be overridden.
 * onResume and onPause report the page to MobclickAgent, and onDestroy unregisters from the bus.
 */
package cn.mibetia.androidpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.util.PromptManager;

import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;
import com.jalrenex.FragmentUtils;
import com.jalrenex.phone.PhoneStateUtil;

public abstract class BaseFragment extends Fragment {

    protected FragmentActivity context;

    protected Resources res;

    protected ProgressDialog pd;

    private FragmentUtils fu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checking first keeps the same instance from being registered twice on the bus.
        if (!Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.register(this);
        }
        context = getActivity();
        res = context.getResources();
        fu = new FragmentUtils(context);
        // One dialog per fragment, reused by showDailog and hideDialog.
        pd = new ProgressDialog(context);
        pd.setMessage("数据加载中");

    }

    protected View inflate(int resId) {
        // Inflated with no parent, then ViewUtils.inject binds this fragment's annotated fields to
        // views found in v, so that view must hold the ids those fields expect.
        View v = View.inflate(context, resId, null);
        ViewUtils.inject(this, v);
        return v;
    }

    protected void replaceFragment(int id, Fragment targetfragment) {
        fu.replaceFragment(id, targetfragment);
    }

    protected void replaceFragment(int id, Fragment targetFragment,
            Fragment fromFragment) {
        fu.replaceFragment(id, targetFragment, fromFragment);
    }

    protected void replaceChildFragment(int id, Fragment targetFragment,
            Fragment fromFragment) {
        fu.replaceChildFragment(id, targetFragment, fromFragment);
    }

    protected void replaceParentFragment(int id, Fragment targetFragment,
            Fragment fromFragment) {
        fu.replaceParentFragment(id, targetFragment, fromFragment);
    }

    protected void addFragment(int id, Fragment targetFragment) {
        fu.addFragment(id, targetFragment);
    }

    protected void removeFragment(Fragment targetFragment) {
        fu.removeFragment(targetFragment);
    }

    protected int getDemin(int demin) {
        // getDimension gives pixels as a float and the cast truncates, so 10.7 becomes 10.
        return (int) context.getResources().getDimension(demin);
    }

    protected Drawable getDrawable(int id) {
        return context.getResources().getDrawable(id);
    }

    protected String getText(TextView text) {
        return text.getText().toString();
    }

    protected int getColor(int id) {
        return context.getResources().getColor(id);
    }

    protected void showDailog() {
        // The guard keeps repeated calls from showing the dialog again while it is already up.
        if (!pd.isShowing()) {
            pd.show();
        }
    }

    protected void hideDialog() {
        pd.dismiss();
    }

    protected void showToast(String text) {
        PromptManager.showToast(context, text);
    }

    protected void showToast(int resId) {
        PromptManager.showToast(context, resId);
    }

    protected void closeBoard(EditText et) {
        PhoneStateUtil.closeBoard(et, context);
    }

    protected void startActivity(Class<? extends Activity> clz) {
        Intent intent = new Intent();
        startActivity(clz, intent);
    }

    /**
     * setClass sets the target component on the given intent, leaving its extras in place, and the
     * launch goes through the host activity.
     */
    protected void startActivity(Class<? extends Activity> clz, Intent intent) {
        intent.setClass(context, clz);
        context.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(context);
        // Uses the runtime class name so each subclass is reported as its own page.
        MobclickAgent.onPageStart(this.getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(context);
        MobclickAgent.onPageEnd(this.getClass().getName());
    }



    /**
     * 根据错误码处理账号状态
     *
     */
    public void update(int error) {
        switch (error) {
        case 129:// 重复登陆,能启动 com.lexin 时关闭所有界面
            // When the launch succeeds every activity tracked by ActivityManager is finished and
            // repeatLogin is skipped; only a failed launch reaches repeatLogin.
            if (PhoneStateUtil.launcherApp(context, null, "com.lexin")) {
                ActivityManager.finishAll();
                break;
            }
            repeatLogin();
            break;
        case 130:// 账号其他登陆,账号登出
            otherLogin();
            break;
        case 600404:
            offLine();
            break;
        default:
            break;
        }
    }

    /**
     * 重复登陆时显示该方法
     */
    public void repeatLogin() {
    }

    /**
     * 根据请求号处理登陆相关回调
     *
     * @param reqid
     */
    public void updates(int reqid) {
        switch (reqid) {
        case ReqID.EXIT:
            unLogin();
            // 登出后继续执行登陆回调
        case ReqID.LOGIN:
            login();
            break;
        default:
            break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the check in onCreate so an instance that is not registered is never
        // unregistered.
        if (Controller.eventBus.isRegistered(this)) {
            Controller.eventBus.unregister(this);
        }
    }

    /**
     * 离线时回调
     */
    public void offLine() {
    }

    /**
     * 重新上线时回调
     */
    public void onLine() {
    }

    /**
     * 当账号在其他机器上登陆时显示该方法
     */
    public void otherLogin() {
    }

    /**
     * 登陆请求返回时回调
     */
    public void login() {
    }

    /**
     * 登出请求返回时回调
     */
    public void unLogin() {
    }

    /**
     * 通过Eventbus 回调
     *
     * @param event
     */
    public void onEventMainThread(Action event) {
        // This request id shows a toast built from busierror and returns, so update, updates and
        // onLine are not called for it.
        if (event.reqid == 132) {
            StringBuilder sb = new StringBuilder();
            int busierror = event.busierror;
            sb.append("服务端维护，预计").append(busierror).append("可恢复正常");

            PromptManager.showToast(getActivity(), sb.toString());
            return;
        }
        // Error-code handling runs before request-id handling, so update's hooks fire before
        // updates' hooks for the same event.
        update(event.error);
        updates(event.reqid);
        // onLine is checked last, after both dispatchers have run.
        if (event.reqid == 600405) {
            onLine();
        }
    }

    protected void finish() {
        // Finishes the host activity, not just this fragment.
        context.finish();
    }

}
