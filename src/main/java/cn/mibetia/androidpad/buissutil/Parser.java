/*
 * Converts a nested fastjson array into a tree of Type objects by recursing into each element's
 * child array.
 */
package cn.mibetia.androidpad.buissutil;

import cn.mibetia.androidpad.db.bean.Type;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc: 解析.
 */
public class Parser {

	public static List<Type> getType(JSONArray arr) {
		List<Type> list = new ArrayList<Type>();
		JSONArray jsonArray;
		try {
			// Each element must be an array [id, name, count, children]; an empty child list
			// leaves the node's list unset. A JSONException stops the loop and returns the nodes
			// built so far.
			for (int i = 0; i < arr.size(); i++) {
				Type t = new Type();
				t.setId(arr.getJSONArray(i).getIntValue(0));
				t.setName(arr.getJSONArray(i).getString(1));
				t.setCount(arr.getJSONArray(i).getIntValue(2));
				jsonArray = arr.getJSONArray(i).getJSONArray(3);
				List<Type> tempList = getType(jsonArray);
				if (tempList.size() > 0) {
					t.setList(tempList);
				}
				list.add(t);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
