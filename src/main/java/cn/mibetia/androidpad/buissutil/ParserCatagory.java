/*
 * Flattens a nested catalog JSON into one list in depth-first order, tagging each entry with its
 * nesting depth. paserCatagory resets the shared static list, and getCatagory recurses and appends
 * to it. grade counts the depth, starting at 1 for the root.
 */
package cn.mibetia.androidpad.buissutil;

import android.text.TextUtils;

import cn.mibetia.androidpad.fragment.read.menu.Catagory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ParserCatagory {

	private static int grade = 0;

	private static List<Catagory> tempCataList;

	public static List<Catagory> paserCatagory(String catalog) {

		tempCataList = new ArrayList<Catagory>();
		JSONArray obj = null;
		try {
			// Unparseable input returns the freshly reset empty list.
			obj = new JSONArray(catalog);
		} catch (JSONException e) {
			e.printStackTrace();
			return tempCataList;
		}
		return getCatagory(obj);
	}
	private static List<Catagory> getCatagory(JSONArray arr) {
		grade++;
		JSONArray ja;
		JSONArray jsonArray;
		Catagory t = new Catagory();
		try {
            // Each node is [name, pdfNo, showNo, children]; an empty name marks the cover, which
            // is stored with pdfNo 0.
            if (TextUtils.isEmpty(arr.getString(0))) {
                t.cataName = "封面";
                t.pdfNo = 0;
                t.showNo = "封面";
                t.grade = grade;
            } else {
                t.cataName = arr.getString(0);
                t.pdfNo = arr.getInt(1);
                t.showNo = arr.getString(2);
                t.grade = grade;
            }

			// The node is added before its children are read, so it stays in the list even if
			// reading index 3 fails.
			tempCataList.add(t);
			jsonArray = arr.getJSONArray(3);

			for (int i = 0; i < jsonArray.length(); i++) {

				ja = jsonArray.getJSONArray(i);
				// Empty child arrays are skipped and add no entry.
				if (ja.length() != 0) {

					getCatagory(ja);

				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Decremented after the catch, so the depth stays balanced even when parsing a node fails.
		grade--;
		return tempCataList;
	}
}
