/*
 * Source of page data bytes, looked up by data type and page number.
 */
package cn.mibetia.androidpad;

public interface IKnlData {

    public static final int KNL_DATATYPE_GLYPH = 0;
    public static final int KNL_DATATYPE_SHSTM = 1;

    byte[] GetData(int pagetype, int pageno);

}
