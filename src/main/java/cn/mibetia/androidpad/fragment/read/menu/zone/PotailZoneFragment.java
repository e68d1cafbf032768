/*
 * Hosts two RadioButtons that switch a shared container between the user's own postils and other
 * users' postils at one reading location. onCreateView reads guid, zone, mycount and pageno from
 * the arguments. It opens the "other" list when mycount is 0 and the "me" list otherwise. Each
 * child fragment is created once on first use, gets guid, zone and pageno (but not mycount), and
 * is reused by later clicks. Before restyling the buttons, every switch points checkRb at the
 * opposite button, so both buttons are always repainted.
 */
package cn.mibetia.androidpad.fragment.read.menu.zone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.lexin.R;

public class PotailZoneFragment extends BaseFragment implements View.OnClickListener{
    public static final String TAG = "DicussFragment";
    /**
     * The button currently shown as selected. It is assigned by each create method before
     * changeRbTextColor reads it, and is null until then.
     */
    private RadioButton checkRb;

    private View view;
    private RadioButton read_menu_discuss_tv_me;
    private RadioButton read_menu_discuss_tv_other;
    private Activity context;
    private PotstilZoneOtherFragment annotattionOtherFragment;
    private PotstilZoneMeFragment annotationMeFragment;
    private String guid;
    private int zone;
    private int mycount;
    private int pageno;

    public static PotailZoneFragment newInstance() {
        return new PotailZoneFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Requires an arguments Bundle. getArguments() returning null would throw here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        context = getActivity();
        guid = getArguments().getString("guid");
        zone = getArguments().getInt("zone");
        mycount = getArguments().getInt("mycount");
        pageno = getArguments().getInt("pageno");
        view = LayoutInflater.from(context).inflate(R.layout.read_menu_annotation, null);
        read_menu_discuss_tv_me = (RadioButton) view.findViewById(R.id.read_menu_discuss_tv_me);
        read_menu_discuss_tv_other = (RadioButton) view.findViewById(R.id.read_menu_discuss_tv_other);
        setListener();
        // Picks the opening tab. For example, mycount 0 shows other users' postils, and mycount 3
        // shows the user's own.
        if(mycount == 0){
            createDicussOtherFragment();
        }else{
            createDicussMeFragment();
        }
        return view;
    }

    private void setListener() {
        read_menu_discuss_tv_other.setOnClickListener(this);
        //我的批注
        read_menu_discuss_tv_me.setOnClickListener(this);

    }
    /**
     * Repaints only when rb differs from checkRb: the old button turns gray on white, and rb turns
     * white on the sky-blue rounded background and becomes checkRb.
     */
    private void changeRbTextColor(RadioButton rb){
        if(checkRb.getId() != rb.getId()){
            checkRb.setTextColor(getResources().getColor(R.color.gray));
            checkRb.setBackgroundColor(getResources().getColor(android.R.color.white));
            checkRb = rb;
            rb.setTextColor(getResources().getColor(android.R.color.white));
            rb.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_skyblue_corner));
        }
    }
    /**
     * Clicking the tab that is already shown still rebuilds its styling and replaces the container
     * with the same cached fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.read_menu_discuss_tv_me:
            createDicussMeFragment();
            break;
        case R.id.read_menu_discuss_tv_other:
            createDicussOtherFragment();
            break;
        default:
            break;
        }
    }
    /**
     * Creates the "me" fragment lazily and keeps it, so its arguments are fixed by the values read
     * in the first onCreateView.
     */
    private void createDicussMeFragment() {
        if(annotationMeFragment == null){
            annotationMeFragment = PotstilZoneMeFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("guid", guid);
            args.putInt("zone", zone);
            args.putInt("pageno", pageno);
            annotationMeFragment.setArguments(args);
        }
        // Forcing checkRb to the other button makes the id check in changeRbTextColor pass, so
        // both buttons are restyled regardless of the previous state.
        checkRb = read_menu_discuss_tv_other;
        changeRbTextColor(read_menu_discuss_tv_me);
        replaceFragment(R.id.readmenu_annotation_control, annotationMeFragment);
    }

    private void createDicussOtherFragment() {
        if(annotattionOtherFragment == null){
            annotattionOtherFragment = PotstilZoneOtherFragment.newInstance();
            Bundle args = new Bundle();
            args.putString("guid", guid);
            args.putInt("zone", zone);
            args.putInt("pageno", pageno);
            annotattionOtherFragment.setArguments(args);
        }
        // Mirrors createDicussMeFragment: checkRb is set to the "me" button so the "other" button
        // becomes the highlighted one.
        checkRb = read_menu_discuss_tv_me;
        changeRbTextColor(read_menu_discuss_tv_other);
        replaceFragment(R.id.readmenu_annotation_control, annotattionOtherFragment);
    }


}
