/*
 * Builds the Actions used to draw a book page. Engine requests (EngineID) fetch a page object,
 * render a rectangular block of it, read its data, or cancel drawing. Server requests (ReqID)
 * fetch a page's data, mapping, font types and shstm entries. The two page-drawing builders also
 * attach an HContext carrying guid and pageno. Each server builder has a form that takes a parent
 * Action instead of a tag, so a follow-up request can be made from the Action that led to it.
 */
package cn.mibetia.androidpad.action.factory;

import cn.mibetia.androidpad.PageObject;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.HContext;
import cn.mibetia.androidpad.action.ReqID;

import java.util.HashMap;

/**
 * @describe 获取书籍内页点组装Action
 */
public class DrawDataActionFactory extends ActionFactory {

    /**
     * @param guid
     * @param width
     * @param height
     * @param pageno
     * @param tag
     * @return
     */
    public static Action createGetPageAction(String guid, int width, int height,
                                             int pageno, String tag) {
        // Page size and number go into params; guid and pageno are also copied into the HContext
        // below.
        Action ba = new Action(EngineID.GET_PAGE_OBJECT, tag);
        ba.params.put("guid", guid);
        ba.params.put("width", valueOf(width));
        ba.params.put("height", valueOf(height));
        ba.params.put("pageno", valueOf(pageno));

        HContext hcontext = new HContext();
        // A map separate from params is handed to the HContext, so later edits to ba.params do not
        // reach it.
        HashMap<String, String> paramer = new HashMap<String, String>();
        paramer.put("guid", guid);
        // String.valueOf here and the inherited valueOf in params give the same decimal text for
        // pageno.
        paramer.put("pageno", String.valueOf(pageno));
        hcontext.setParamer(paramer);
        ba.context = hcontext;
        return ba;
    }

    /**
     * @param guid
     * @param width
     * @param height
     * @param pageno
     * @param tag
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param po
     * @return
     */
    public static Action getRenderBlock(String guid, int width, int height,
                                        int pageno, String tag, int left, int top, int right, int bottom, PageObject po) {
        // Sends everything createGetPageAction sends, plus the block's four edges as separate
        // decimal strings.
        Action ba = new Action(EngineID.GET_RENDER_BLOCK, tag);
        ba.params.put("guid", guid);
        ba.params.put("pageno", valueOf(pageno));
        ba.params.put("width", valueOf(width));
        ba.params.put("height", valueOf(height));
        ba.params.put("left", valueOf(left));
        ba.params.put("top", valueOf(top));
        ba.params.put("right", valueOf(right));
        ba.params.put("bottom", valueOf(bottom));

        HContext hcontext = new HContext();
        HashMap<String, String> paramer = new HashMap<String, String>();
        paramer.put("guid", guid);
        paramer.put("pageno", String.valueOf(pageno));
        hcontext.setParamer(paramer);
        ba.context = hcontext;
        // The caller's PageObject is carried in the Action's t field; no other builder in this
        // class sets it.
        ba.t = po;
        return ba;
    }

    /**
     * @param tag
     * @return
     */
    public static Action cancelPageObjectDraw(String tag) {
        // No params are set; only the EngineID and tag describe the request.
        return new Action(EngineID.CANCEL_PAGE_OBJECT_DRAW, tag);
    }

    /**
     * @param guid
     * @param pageno
     * @param tag
     * @return
     */
    public static Action getPageObjectData(String guid, int pageno, String tag) {
        Action ba = new Action(EngineID.GET_PAGE_OBJECT_DATA, tag);
        ba.params.put("guid", guid);
        ba.params.put("pageno", valueOf(pageno));
        return ba;
    }

    /**
     * 获取书页一下所有数据列表
     *
     * @param guid
     * @param pageno
     * @param action
     * @return
     */
    public static Action createGetPageDataAction(String guid, int pageno, Action action) {
        // The parent Action goes straight to the Action constructor in place of a tag.
        Action ba = new Action(ReqID.GET_PAGE_DATA, action);
        ba.params.put("pageno", valueOf(pageno));
        ba.params.put("guid", guid);
        return ba;
    }


    /**
     * @param pageno
     * @param guid
     * @param action
     * @return
     */
    public static Action createGetPageMappingAction(int pageno, String guid, Action action) {
        Action ba = new Action(ReqID.GET_PAGE_MAPPING, action);
        ba.params.put("pageno", valueOf(pageno));
        ba.params.put("guid", guid);
        return ba;
    }

    /**
     * @param ids
     * @param action
     * @return
     */
    public static Action createGetPageFontTypeAction(String ids, Action action) {
        // Same request and ids param as the tag overload below, but built from a parent Action.
        Action ba = new Action(ReqID.GET_PAGE_FONTTYPE, action);
        ba.params.put("ids", ids);
        return ba;
    }

    /**
     * @param ids
     * @param tag
     * @return
     */
    public static Action createGetPageFontTypeAction(String ids, String tag) {
        Action ba = new Action(ReqID.GET_PAGE_FONTTYPE, tag);
        ba.params.put("ids", ids);
        return ba;
    }


    /**
     * @param ids
     * @param action
     * @return
     */
    public static Action createGetPageShstmAction(String ids, Action action) {
        // Same request as the tag overload below, but built from a parent Action.
        Action ba = new Action(ReqID.GET_PAGE_SHSTM, action);
        ba.params.put("ids", ids);
        return ba;
    }

    /**
     * @param ids
     * @param tag
     * @return
     */
    public static Action createGetPageShstmAction(String ids, String tag) {
        Action ba = new Action(ReqID.GET_PAGE_SHSTM, tag);
        ba.params.put("ids", ids);
        return ba;
    }
}
