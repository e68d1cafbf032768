/*
 * Shows the bookstore's category list: the layout is inflated once, a type-tree request is sent,
 * and the list fills in when the matching response arrives. initView opens a transparent dialog
 * and attaches CommendAdapter, then initData posts the request tagged with this instance's random
 * TAG. onEventMainThread accepts only events carrying that tag, closes the dialog, stores the
 * returned types in sortList and refreshes the adapter. Each row shows a type's name and count and
 * hosts a grid built by BookSortGVAdapter from that type.
 */
package cn.mibetia.androidpad.fragment.bookstore;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mibetia.androidpad.BaseFragment;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.factory.TypeTreeActionFactory;
import cn.mibetia.androidpad.control.RequestManager;
import cn.mibetia.androidpad.db.bean.Type;
import cn.mibetia.androidpad.util.PromptManager;
import cn.mibetia.androidpad.view.adapter.BookSortGVAdapter;
import cn.mibetia.lexin.R;

import java.util.List;
import java.util.UUID;

public class BookSortFragment extends BaseFragment {

    private View view;
    private CommendAdapter adapter;
    private ListView lv_book_sort;
    private List<Type> sortList;
    /**
     * Random per instance, so events answering other screens' requests are ignored here.
     */
    private String TAG = UUID.randomUUID().toString();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The view is cached in a field, so a recreated view hierarchy reuses it without sending
        // the request again.
        if(view == null){
            view = inflater.inflate(R.layout.book_sort_layout, null);
            initView();
        }else{
            // A cached view may still be attached to its previous container, and Android throws
            // when a view that already has a parent is added again, so it is detached first;
            // removeAllViews clears every child of that parent, not only this view.
            ViewGroup parent = (ViewGroup) view.getParent();  
            if (parent != null){  
                parent.removeAllViews();  
            }  
        }
        return view;
    }
    
    private void initView(){
        context = getActivity();
        PromptManager.showTransParentDialog(context);
        lv_book_sort = (ListView) view.findViewById(R.id.lv_book_sort);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lv_book_sort.setLayoutParams(params);
        adapter = new CommendAdapter();
        lv_book_sort.setAdapter(adapter);
        initData();
    }
    
    private void initData(){
        Action action = TypeTreeActionFactory.getTypeTree("", TAG);
        RequestManager.execute(action);
    }
    
    @Override
    public void onEventMainThread(Action event) {
        super.onEventMainThread(event);
        if(event.tag.equals(TAG)){
            PromptManager.closeTransParentDialog();
            switch (event.reqid) {
            case ReqID.GET_TYPE_TREE:
                sortList = (List<Type>) event.t;
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    }
    
    public static class ViewHolder {
        public TextView tv_class_name;
        public TextView tv_class_sort_count;
        public GridView gv_sort_info;
    }
    
    public class CommendAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // A null or empty list gives 0 rows, so the list stays blank until the response
            // arrives.
            return sortList != null && sortList.size() > 0 ? sortList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder holderView;
            // Recycled rows carry their ViewHolder as the view tag, so findViewById runs only when
            // a row is first inflated.
            if(convertView != null) {
                view = convertView;
                holderView = (ViewHolder) view.getTag();
            } else {
                holderView = new ViewHolder();
                view = View.inflate(context, R.layout.book_sort_item, null);
                holderView.tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
                holderView.tv_class_sort_count = (TextView) view.findViewById(R.id.tv_class_sort_count);
                holderView.gv_sort_info = (GridView) view.findViewById(R.id.gv_sort_info);
                view.setTag(holderView);
            }
            Type item = sortList.get(position);
            holderView.tv_class_name.setText(item.getName());
            holderView.tv_class_sort_count.setText(item.getCount()+"本");
            // A fresh grid adapter is built on each bind, since a recycled row may have shown
            // another type.
            holderView.gv_sort_info.setAdapter(new BookSortGVAdapter(context, item, getFragmentManager()));
            return view;
        }
        
    }

}
