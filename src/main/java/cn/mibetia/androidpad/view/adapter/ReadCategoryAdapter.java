/*
 * Lists a book's table of contents, one row per entry, indenting each entry by its level and
 * graying entries deeper than level 2. Each row shows the entry's displayed page number, and the
 * item id is the entry's pdfNo.
 */
package cn.mibetia.androidpad.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mibetia.androidpad.fragment.read.menu.Catagory;
import cn.mibetia.lexin.R;

import com.jalrenex.widget.holder.ViewHolder;

import java.util.List;

/**
 * <p>为阅读目录页提供数据的Adapter</p>
 */
public class ReadCategoryAdapter extends BaseAdapter {

    private TextView tvTemp;
    private List<Catagory> catagoryList;
    private int positionTemp;
    private Context context;
    private Integer currentPageno;

    public ReadCategoryAdapter(Context context, List<Catagory> catagoryList,
                               int currentPageno) {
        this.context = context;
        this.catagoryList = catagoryList;
        // Stored one greater than the argument, e.g. 0 becomes 1.
        this.currentPageno = currentPageno + 1;
    }

    @Override
    public int getCount() {
        return catagoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Item ids come from pdfNo, while getItem returns null.
        Catagory catagory = catagoryList.get(position);
        return catagory.pdfNo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = View.inflate(context, R.layout.read_menu_category_item,
                    null);
        } else {
            view = convertView;
        }
        TextView read_menu_tv_catagory = (TextView) ViewHolder.get(view,
                R.id.read_menu_tv_catagory);
        TextView read_menu_tv_pageno = (TextView) ViewHolder
                .get(view, R.id.read_menu_tv_pageno);

        Catagory catagory = catagoryList.get(position);
        int grade = catagory.grade;
        StringBuilder sb = new StringBuilder();
        // 按目录级别缩进
        for (int i = 1; i < grade; i++) {
            sb.append("    ");
        }
        sb.append(catagory.cataName);

        // Both branches set a color because a recycled row may keep the other one.
        if (grade > 2) {
            read_menu_tv_catagory.setTextColor(Color.GRAY);
            read_menu_tv_pageno.setTextColor(Color.GRAY);
        } else {
            read_menu_tv_catagory.setTextColor(Color.BLACK);
            read_menu_tv_pageno.setTextColor(Color.BLACK);
        }

        read_menu_tv_catagory.setText(sb.toString());
        // String concatenation turns showNo into text, so setText never reads it as a resource id.
        read_menu_tv_pageno.setText("" + catagory.showNo);

        return view;
    }

}
