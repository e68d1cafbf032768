/*
 * Maps PDF page numbers to printed body-page numbers through a table of five-number rows. inject
 * must run first: it parses a JSON array into the static table that parserPdf reads, and before
 * that, or after a parse error, parserPdf returns "". getShowPage applies the same mapping to a
 * bracketed, comma-separated string.
 */
package cn.mibetia.androidpad.buissutil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ParserPdfToPage {

	private static List<double[]> pdfInfo;
	//                        页增减<百分比><对应页码><起始PDF页码><终止PDF页码>

	public static void inject(String info) {
		pdfInfo = getPdfInfoNo(info);
	}
	
	public static String parserPdf(int pdfno, boolean isInt) {
		if (pdfInfo != null) {
			StringBuilder sb = new StringBuilder();
			for (int i=0; i < pdfInfo.size(); i++) {
				double[] ds = pdfInfo.get(i);
				// The first row whose end page exceeds pdfno decides; a pdfno at or past every end
				// page returns the empty builder.
				if (ds[4] > pdfno) {
					if (ds[3] > pdfno) {
						if (isInt) {
							return "0";
						}
						sb.append("非正文区");
						return sb.toString();
					} else {
						if (ds[1] > 0) {
							// Example: ratio 2, target 10, start 5, pdfno 8 gives 10 + 3 × 2 = 16.
							double pageno = ds[2] + (pdfno - ds[3]) * ds[1];
							if (isInt) {
								return String.valueOf((int)pageno);
							}
							sb.append("正文第").append((int)pageno).append("页");
							return sb.toString();
						} else {
							// A negative ratio divides the offset instead of multiplying it;
							// a ratio of 0 maps one-to-one.
							double pageno = ds[2] + (ds[1] == 0 ? (pdfno - ds[3]) : (pdfno - ds[3]) / ds[1]);
							if (isInt) {
								return String.valueOf((int)pageno);
							}
							sb.append("正文第").append((int)pageno).append("页");
							return sb.toString();
						}
					}
				}
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public static List<double[]> getPdfInfoNo(String json) {
		try {
			JSONArray pdfnoinfo = new JSONArray(json);
			List list = new ArrayList();
			// Values are read in groups of five; trailing values short of a full group are
			// ignored.
			for (int i = 0, len = pdfnoinfo.length() / 5; i < len; i++) {

				double[] tm = new double[] {
						pdfnoinfo.getInt(i * 5),
						Double.valueOf(pdfnoinfo.getString(i * 5 + 1)),
						pdfnoinfo.getInt(i * 5 + 2),
						pdfnoinfo.getInt(i * 5 + 3),
						pdfnoinfo.getInt(i * 5 + 4) };

				list.add(tm);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// inject stores this null, which clears the table.
		return null;
	}

	private static int getShowPage(Map<String, String> brMap, int currentNo) {
		// currentNo is zero-based.
		int currentPageno = currentNo + 1;
		int showpage = 0;
		String str = brMap.get("PDFNoInfo");
		String[] split = str.substring(1, str.length() - 1).split(",");

		ArrayList<double[]> pdfnoList = new ArrayList<double[]>();
		for (int i = 0; i < split.length / 5; i++) {
			double[] arr = new double[] { Double.valueOf(split[i * 5]),
					Double.valueOf(split[i * 5 + 1]),
					Double.valueOf(split[i * 5 + 2]),
					Double.valueOf(split[i * 5 + 3]),
					Double.valueOf(split[i * 5 + 4]) };
			pdfnoList.add(arr);
		}

		double[] arrs = null;
		for (int i = 0; i < pdfnoList.size(); i++) {
			double[] js = pdfnoList.get(i);
			// The range is inclusive, the last matching row wins, and no match leaves the result
			// at 0.
			if ((currentPageno >= js[3] && currentPageno <= js[4])) {
				arrs = pdfnoList.get(i);
			}
		}

		if (arrs != null) {
			if (arrs[1] > 0) {

				showpage = (int) (arrs[2] + (currentPageno - arrs[3])
						* arrs[1]);
			} else if (arrs[1] < 0) {

				// The factors of 10 cancel: ratio -2, start 5, target 10, page 9 gives 10 + 40 /
				// -20 = 8.
				showpage = (int) (arrs[2]
						+ (currentPageno - arrs[3]) * 10 / (arrs[1] * 10));
			} else {

				showpage = (int) (arrs[2] + (currentPageno - arrs[3]));
			}
		}

		return showpage;

	}

}
