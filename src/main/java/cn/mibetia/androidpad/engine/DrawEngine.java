/*
 * Fetches page drawing data over the network, turns the binary replies into PageData, glyph lists
 * and shared-stream lists, and posts each result on the controller event bus. initConfig registers
 * four dispatcher handlers. The page-data handler sends a page-data request and a mapping request,
 * and execJob routes each reply to a parser by its reqid. The mapping parser finds glyph and
 * shared-stream ids missing from the CacheManager sets, requests them in batches and posts the
 * batch counts. The static getPageShstm and getFontType instead fetch one item synchronously,
 * cache its id and store it through a DAO.
 */
package cn.mibetia.androidpad.engine;

import cn.mibetia.androidpad.KnlRender;
import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.EngineID;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.factory.DrawDataActionFactory;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.base.draw.FontTypeDao;
import cn.mibetia.androidpad.db.base.draw.ShstmDao;
import cn.mibetia.androidpad.db.bean.FontType;
import cn.mibetia.androidpad.db.bean.PageData;
import cn.mibetia.androidpad.db.bean.Shstm;
import cn.mibetia.androidpad.draw.DrawManager;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.NetManager;
import cn.mibetia.androidpad.net.Request;
import cn.mibetia.androidpad.schedule.Schedule;

import com.jalrenex.BeanFactory;
import com.jalrenex.binary.BinaryUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 数据获取引擎 
 * @see DrawEngine#getPageDataAction(Action, Schedule, Action)
 * @see DrawEngine#getPageShstmAction(Action, Schedule, Action)
 * @see DrawEngine#getPageMappingAction(Action, Schedule, Action)
 * @see DrawEngine#getPageFontAction(Action, Schedule, Action)
 * @see DrawEngine#getFontType(PageData, Action, Schedule)
 * @see DrawEngine#getPageSharing(PageData, Action, Schedule)
 */
public class DrawEngine extends BaseEngine{
	
	private static final String TAG = DrawEngine.class.getName();
	
	/**
	 * Set to the current time after each batched font request in getFontType; it is only read for
	 * logging.
	 */
	long fontTime;
	
	/**
	 * Binds each EngineID to a handler whose requestT runs when the dispatcher receives that id;
	 * this engine is registered as the owner of all four.
	 */
	@Override
	public void initConfig() {
		EngineDispacher.register(EngineID.GET_PAGE_OBJECT, this, new GetPageObjectEngine());
		EngineDispacher.register(EngineID.GET_PAGE_OBJECT_DATA, this, new GetPageObjectDataEngine());
		EngineDispacher.register(EngineID.CANCEL_PAGE_OBJECT_DRAW, this, new CandelPageObjectDrawEngine());
		EngineDispacher.register(EngineID.GET_RENDER_BLOCK, this,new GetRenderBlockEngine());
	}
	
	/**
	 * Reply ids not listed here fall through and are ignored, so no event is posted for them.
	 */
	@Override
	public void execJob(Action res, Schedule schedule, Action action) {
		switch(res.reqid){
		case ReqID.GET_PAGE_DATA:
			getPageDataAction(res, schedule, action);
			break;
		case ReqID.GET_PAGE_MAPPING:
			getPageMappingAction(res, schedule, action);
			break;
		case ReqID.GET_PAGE_FONTTYPE:
			getPageFontAction(res, schedule, action);
			break;
		case ReqID.GET_PAGE_SHSTM:
			getPageShstmAction(res, schedule, action);
			break;
		}
	}
	
	boolean flag = true;
	/**
	 * 处理新文档取回来数据
	 * @param res
	 * @param schedule
	 * @param action
	 */
	private void getPageDataAction(Action res, Schedule schedule, Action action) {
		// Layout after the five header bytes: 4-byte version at 5, 4-byte description length D at
		// 9, D description bytes at 13, a 4-byte frame length F at 13+D, then F frame bytes at
		// 17+D. For D=3, the description is bytes 13..15, F is read from 16..19 and the frame
		// starts at 20.
		if(res.error==0){
			//分析返回来的数据，转换为PageData
			if(res.t!=null){
				byte[] pageData = (byte[]) res.t;
				// Both fixed fields end at byte 12, so anything shorter than 13 bytes is rejected
				// before reading them.
				if(!inBounds(pageData, 5, 8)){
					rejectPageData(res);
					return;
				}
				byte[] tempDataver = BinaryUtil.getByteHost(pageData, 5,4);
				byte[] dataver = BinaryUtil.getByteHostToLittle(tempDataver);
				int dataverInt = BinaryUtil.byteArrayToInt(dataver,0);
				
				
				byte[] tempDescription = BinaryUtil.getByteHost(pageData, 9,4);
				byte[] description = BinaryUtil.getByteHostToLittle(tempDescription);
				int descriptionInt = BinaryUtil.byteArrayToInt(description,0);
				
				Logger.i(TAG, descriptionInt + "descriptionInt");
				// D comes from the payload, so the description and the following length field are
				// both checked before slicing. A negative D also fails here.
				if(!inBounds(pageData, 13, descriptionInt) || !inBounds(pageData, 13+descriptionInt, 4)){
					rejectPageData(res);
					return;
				}
				byte[] desc = BinaryUtil.getByte(pageData, 13, descriptionInt);
				
				
				byte[] tempFrame = BinaryUtil.getByteHost(pageData, 13+descriptionInt,4);
				byte[] frame = BinaryUtil.getByteHostToLittle(tempFrame);
				int frameInt = BinaryUtil.byteArrayToInt(frame,0);
				// The frame must fit exactly within what remains. Trailing bytes after it are
				// ignored.
				if(!inBounds(pageData, 17+descriptionInt, frameInt)){
					rejectPageData(res);
					return;
				}
				byte[] fra = BinaryUtil.getByte(pageData, 17+descriptionInt, frameInt);
				
				PageData pd = new PageData();
				pd.dataverInt = dataverInt;
				pd.desc = desc;
				pd.fra = fra;
				// Integer.valueOf throws NumberFormatException if the request lacked a numeric
				// pageno, so callers must have set it.
				pd.pageCount = Integer.valueOf(res.params.get("pageno"));
				pd.guid = res.params.get("guid");
				res.t = pd;
			}
		}
		//抛回给业务层
		Controller.eventBus.post(res);
	}
	
	/**
	 * Compares length against data.length - offset rather than offset + length, so large values
	 * cannot overflow into a false pass. For a 10-byte array, inBounds(data, 5, 8) fails because 8
	 * > 5.
	 */
	private static boolean inBounds(byte[] data, int offset, int length) {
		return data != null && offset >= 0 && length >= 0
				&& offset <= data.length && length <= data.length - offset;
	}
	
	/**
	 * Marks the reply as failed and posts it itself. Callers must return straight after, or the
	 * action would be posted twice.
	 */
	private void rejectPageData(Action res) {
		res.error = -1;
		res.t = null;
		Controller.eventBus.post(res);
	}
	/**
	 * 处理映射数据，并请求缺失的字型和共享流
	 * @param res
	 * @param schedule
	 * @param action
	 */
	private void getPageMappingAction(Action res, Schedule schedule, Action action) {
		if(res.error==0){
			if(res.t!=null){
				byte[] pageData = (byte[]) res.t;
				// Only requires the five header bytes. A 5-byte reply yields an empty mapping.
				if(!inBounds(pageData, 5, 0)){
					rejectPageData(res);
					return;
				}
				PageData pd = new PageData();
				byte[] mapping = BinaryUtil.getByte(pageData, 5, pageData.length-5);
				pd.mapping = mapping;
				pd.guid = res.params.get("guid");
				pd.pageCount  = Integer.valueOf(res.params.get("pageno"));
				// The posted action carries the raw mapping bytes. The PageData built above is
				// used only to drive the glyph and shared-stream lookups below.
				res.t = mapping;
				getFontType(pd, res, schedule);
				getPageSharing(pd, res, schedule);
			}
		}
		//抛回给业务层
		Controller.eventBus.post(res);
	}
	
	/**
	 * Collects the shared-stream ids named by the mapping that are not yet in
	 * CacheManager.shsmtIdSet. The HashSet drops duplicates. The ids are sent as JSON-like lists
	 * of up to 20 per request.
	 */
	private void getPageSharing(PageData pd, Action res, Schedule schedule) {
		int[] shstmList = KnlRender.GetPageMapShstmList(pd.mapping);
		Set<Integer> set = new HashSet<Integer>();
		for(int i = 0;i<shstmList.length;i++){
			if(!CacheManager.shsmtIdSet.contains(shstmList[i])){
				set.add(shstmList[i]);
			}
		}
		Integer array[] =new Integer[set.size()];  
		array=(Integer[])set.toArray(array);  
		// Ceiling division. For example, 45 uncached ids give 45/20 = 2 with remainder 5, so 3
		// requests of 20, 20 and 5 ids.
		int shstm = array.length/20;
		//如果余数不为0则请求数加1
		if(array.length%20!=0){
			shstm += 1;
		}
		for(int i = 0;i<shstm;i++){
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			// The j bound caps a batch at 20, and the index guard below stops the final partial
			// batch. For 45 ids in batch 2, only j = 0..4 append.
			for(int j=0;j<(array.length>20?20:array.length);j++){
				if (i * 20 + j < array.length) {
					int typeIndex = array[i * 20 + j];
					sb.append(typeIndex);
					sb.append(",");
				}
			}
			// Removes the trailing comma after the last id, turning "[1,2," into "[1,2" before the
			// closing bracket.
			sb.deleteCharAt(sb.length() - 1);// 最后一个，去掉
			sb.append("]");
			if(sb.length()<3) {
				Action r = ResponseFactory.create(ReqID.GET_PAGE_SHSTM, new ArrayList<Shstm>(), res);
				Controller.eventBus.post(r);
				break;
			}
			Action request = DrawDataActionFactory.createGetPageShstmAction(sb.toString(),res);
			NetManager.execute(request, schedule, this);
		}
		// The batch count is posted after all requests are queued, and is 0 when every id is
		// already cached.
		Action r = ResponseFactory.create(EngineID.PAGE_SHSMT_COUNT, shstm, res);
		Controller.eventBus.post(r);
	}
	
	private void getPageShstmAction(Action res, Schedule schedule, Action action) {
		if(res.error==0){
			//分析返回来的数据，转换为共享流列表
			if(res.t!=null){
				byte[] pageData = (byte[]) res.t;
				// At least the 2-byte count must be present. Otherwise an empty list is posted
				// instead of raw bytes.
				if(!inBounds(pageData, 5, 2)){
					res.t = new ArrayList<Shstm>();
					Controller.eventBus.post(res);
					return;
				}
				byte[] tempFlowCount = BinaryUtil.getByteHost(pageData, 5,2);
				// The 2-byte count is widened into the first two slots of a 4-byte buffer so the
				// same 4-byte conversion used elsewhere can read it.
				byte[] temp = new byte[4];
				for(int i = 0;i<tempFlowCount.length;i++){
					temp[i] = tempFlowCount[i]; 
				}
				byte[] flowCount = BinaryUtil.getByteHostToLittle(temp);
				int flowCountInt = BinaryUtil.byteArrayToInt(flowCount,0);
				Logger.i(TAG, flowCountInt+"共享流");
				//开始分出共享流
				List<Shstm> list = new ArrayList<Shstm>();
				int position = 7;
				// Each record is a 4-byte id, a 4-byte length L and L payload bytes. A truncated
				// record ends the loop, keeping the records parsed so far, so the list can be
				// shorter than the declared count.
				for(int i=0;i<flowCountInt;i++){
					if(!inBounds(pageData, position, 8)){
						break;
					}
					Shstm s = new Shstm();
					byte[] tempFlowIndex = BinaryUtil.getByteHost(pageData, position,4);
					byte[] flowIndex = BinaryUtil.getByteHostToLittle(tempFlowIndex);
					int flowIndexInt = BinaryUtil.byteArrayToInt(flowIndex,0);
					position += 4;
					
					byte[] tempFlowLength = BinaryUtil.getByteHost(pageData, position,4);
					byte[] flowLength = BinaryUtil.getByteHostToLittle(tempFlowLength);
					int flowLengthInt = BinaryUtil.byteArrayToInt(flowLength,0);
					Logger.i(TAG, flowLengthInt+"流长度");
					position += 4;
					if(!inBounds(pageData, position, flowLengthInt)){
						break;
					}
					
					byte[] sharing = BinaryUtil.getByte(pageData, position, flowLengthInt);
					position += flowLengthInt;
					s.sharid = flowIndexInt;
					s.sharing = sharing;
					list.add(s);
				}
				res.t = list;
			}
		}
		//抛回给业务层
		Controller.eventBus.post(res);
	}
	
	//处理每个数据的映射数据
	private void getFontType(PageData pd, Action res, Schedule schedule) {
		long start = System.currentTimeMillis();
		Logger.i(TAG, String.valueOf(start));
		// Same scheme as getPageSharing, but checked against CacheManager.fontIdSet and batched 40
		// ids per request.
		int[] glyphList = KnlRender.GetPageMapGlyphList(pd.mapping);
		Logger.i(TAG, glyphList.length+"glyphList.length");
		Set<Integer> set = new HashSet<Integer>();
		for(int i = 0;i<glyphList.length;i++){
			if(!CacheManager.fontIdSet.contains(glyphList[i])){
				set.add(glyphList[i]);
			}
		}
		Integer array[] =new Integer[set.size()];  
		array=(Integer[])set.toArray(array);  
		
		// For example, 85 missing glyph ids give 2 full blocks plus 1 for the remainder of 5, so 3
		// requests.
		int iBlocks = array.length/40;
		if(array.length%40!=0){
			iBlocks += 1;
		}
		// Unlike the shared-stream path, the count is posted before any request is sent.
		Action r = ResponseFactory.create(EngineID.PAGE_FONT_COUNT, iBlocks, res);
		Controller.eventBus.post(r);
		for(int i = 0;i<iBlocks;i++){
			StringBuffer sb = new StringBuffer();
			sb.append("[");
			for(int j=0;j<40;j++){
				if (i * 40 + j < array.length) {
					int typeIndex = array[i * 40 + j];
					sb.append(typeIndex);
					sb.append(",");
				}
			}
			sb.deleteCharAt(sb.length() - 1);// 最后一个，去掉
			sb.append("]");
			if(sb.length()<3) {
				Action emptyFonts = ResponseFactory.create(ReqID.GET_PAGE_FONTTYPE, new ArrayList<FontType>(), res);
				Controller.eventBus.post(emptyFonts);
				return;
			}
			Action request = DrawDataActionFactory.createGetPageFontTypeAction(sb.toString(),res);
			NetManager.execute(request, schedule, this);
			// Overwritten per batch, so after the loop it holds the time of the last request.
			fontTime = System.currentTimeMillis();
			Logger.i(TAG, fontTime+"fontTime "+i);
		}
		start = System.currentTimeMillis()-start;
		Logger.i(TAG, "font down time"+start);
	}


	private void getPageFontAction(Action res, Schedule schedule, Action action) {
		//分析图形数据
		if(res.reqid == ReqID.GET_PAGE_FONTTYPE){
			long start = System.currentTimeMillis();
			Logger.i(TAG, start+"fontTime end");
			if(res.error==0){
				//分析返回来的数据，转换为字型列表
				if(res.t!=null){
					byte[] pageData = (byte[]) res.t;
					if(!inBounds(pageData, 5, 2)){
						res.t = new ArrayList<FontType>();
						Controller.eventBus.post(res);
						return;
					}
					byte[] tempTypeCount = BinaryUtil.getByteHost(pageData, 5,2);
					byte[] temp = new byte[4];
					for(int i = 0;i<tempTypeCount.length;i++){
						temp[i] = tempTypeCount[i]; 
					}
					byte[] typeCount = BinaryUtil.getByteHostToLittle(temp);
					int typeCountInt = BinaryUtil.byteArrayToInt(typeCount,0);
					//开始分出字型
					List<FontType> list = new ArrayList<FontType>();
					int position = 7;
					for(int i=0;i<typeCountInt;i++){
						if(!inBounds(pageData, position, 8)){
							break;
						}
						FontType ft = new FontType();
						byte[] tempFontIndex = BinaryUtil.getByteHost(pageData, position,4);
						byte[] fontIndex = BinaryUtil.getByteHostToLittle(tempFontIndex);
						int fontIndexInt = BinaryUtil.byteArrayToInt(fontIndex,0);
						position += 4;

						byte[] tempTypeLength = BinaryUtil.getByteHost(pageData, position,4);
						byte[] typeLength = BinaryUtil.getByteHostToLittle(tempTypeLength);
						int typeLengthInt = BinaryUtil.byteArrayToInt(typeLength,0);
						position += 4;
						if(!inBounds(pageData, position, typeLengthInt)){
							break;
						}
						
						byte[] typeData = BinaryUtil.getByte(pageData, position, typeLengthInt);
						position += typeLengthInt;
						ft.fontid = fontIndexInt;
						ft.font = typeData;
						
						list.add(ft);
					}
					res.t = list;
				}
			}
			start = System.currentTimeMillis()-start;
			Logger.i(TAG, start+"");
		}
		//抛回给业务层
		Controller.eventBus.post(res);
	}
	
	/**
	 * Blocking fetch of one shared stream by id through Request.access. It needs a reply holding
	 * at least the count, id and length fields (10 bytes after offset 5) and reads only the first
	 * record, whatever count the reply declares.
	 */
	public static byte[] getPageShstm(int dataIdx) {
		Logger.i(TAG, "getPageShstm" );
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(dataIdx);
		sb.append("]");
		Action request = DrawDataActionFactory.createGetPageShstmAction(sb.toString(),TAG);
		Request r = new Request(request);
		Action res = r.access();
		byte[] pageData = (byte[]) res.t;
		// A null reply body also ends here, because inBounds rejects null.
		if(!inBounds(pageData, 5, 10)){
			return null;
		}
		byte[] tempFlowCount = BinaryUtil.getByteHost(pageData, 5,2);
		byte[] temp = new byte[4];
		for(int i = 0;i<tempFlowCount.length;i++){
			temp[i] = tempFlowCount[i]; 
		}
		byte[] flowCount = BinaryUtil.getByteHostToLittle(temp);
		int flowCountInt = BinaryUtil.byteArrayToInt(flowCount,0);
		Logger.i(TAG, flowCountInt+"共享流");
		//开始分出共享流
		List<Shstm> list = new ArrayList<Shstm>();
		int position = 7;
		Shstm s = new Shstm();
		byte[] tempFlowIndex = BinaryUtil.getByteHost(pageData, position,4);
		byte[] flowIndex = BinaryUtil.getByteHostToLittle(tempFlowIndex);
		int flowIndexInt = BinaryUtil.byteArrayToInt(flowIndex,0);
		position += 4;

		byte[] tempFlowLength = BinaryUtil.getByteHost(pageData, position,4);
		byte[] flowLength = BinaryUtil.getByteHostToLittle(tempFlowLength);
		int flowLengthInt = BinaryUtil.byteArrayToInt(flowLength,0);
		Logger.i(TAG, flowLengthInt+"流长度");
		position += 4;
		if(!inBounds(pageData, position, flowLengthInt)){
			return null;
		}

		byte[] sharing = BinaryUtil.getByte(pageData, position, flowLengthInt);
		position += flowLengthInt;

		s.sharid = flowIndexInt;
		s.sharing = sharing;
		// The id is cached and the record stored, so later getPageSharing calls skip it. This
		// happens only after the payload passed the bounds check.
		CacheManager.shsmtIdSet.add(flowIndexInt);
		ShstmDao dao = BeanFactory.getImpl(ShstmDao.class);
		dao.insert(s);
		return sharing;
	}

	@Override
	public void setRequestType() {
		// Tags this engine's requests with the DRAW_REQUEST type.
		this.requestType = DRAW_REQUEST;
	}

	/**
	 * Same single-record synchronous fetch as getPageShstm, but for a glyph. It caches the id in
	 * fontIdSet and inserts the FontType before returning its bytes, or returns null on a short
	 * reply.
	 */
	public static byte[] getFontType(int dataIdx) {
		Logger.i(TAG, "getFontType");
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(dataIdx);
		sb.append("]");
		Action request = DrawDataActionFactory.createGetPageFontTypeAction( sb.toString(),TAG);
		Request r = new Request(request);
		Action res = r.access();
		byte[] pageData = (byte[]) res.t;
		// Ten bytes cover the 2-byte count and the first record's 4-byte id and 4-byte length.
		if(!inBounds(pageData, 5, 10)){
			return null;
		}
		byte[] tempTypeCount = BinaryUtil.getByteHost(pageData, 5,2);
		byte[] temp = new byte[4];
		for(int i = 0;i<tempTypeCount.length;i++){
			temp[i] = tempTypeCount[i]; 
		}
		byte[] typeCount = BinaryUtil.getByteHostToLittle(temp);
		int typeCountInt = BinaryUtil.byteArrayToInt(typeCount,0);
		//开始分出字型
		int position = 7;
		FontType ft = new FontType();
	
		byte[] tempFontIndex = BinaryUtil.getByteHost(pageData, position,4);
		byte[] fontIndex = BinaryUtil.getByteHostToLittle(tempFontIndex);
		int fontIndexInt = BinaryUtil.byteArrayToInt(fontIndex,0);
		position += 4;

		byte[] tempTypeLength = BinaryUtil.getByteHost(pageData, position,4);
		byte[] typeLength = BinaryUtil.getByteHostToLittle(tempTypeLength);
		int typeLengthInt = BinaryUtil.byteArrayToInt(typeLength,0);
		position += 4;
		if(!inBounds(pageData, position, typeLengthInt)){
			return null;
		}
		
		byte[] typeData = BinaryUtil.getByte(pageData, position, typeLengthInt);
		position += typeLengthInt;
		ft.fontid = fontIndexInt;
		ft.font = typeData;
		CacheManager.fontIdSet.add(fontIndexInt);
		BeanFactory.getImpl(FontTypeDao.class).insert(ft);
		return typeData;
	}
	
	//图形渲染引擎
	class GetRenderBlockEngine extends EngineDispacher.EngineBean{
		/**
		 * Render-block requests are queued on DrawManager, the same way as page-object requests.
		 */
		@Override
		public void requestT(Action action, Schedule schedule) {
			DrawManager.putTask(action);
		}
	}
	//取消渲染引擎
	class CandelPageObjectDrawEngine extends EngineDispacher.EngineBean{

		/**
		 * Ignores the action and clears whatever DrawManager is currently running.
		 */
		@Override
		public void requestT(Action action, Schedule schedule) {
			// 取消当前线程中的渲染任务 
			DrawManager.cancelTask();
		}
	}
	//页面数据和映射数据请求引擎
	class GetPageObjectDataEngine extends EngineDispacher.EngineBean{

		@Override
		public void requestT(Action action, Schedule schedule) {
			// Both requests reuse the caller's pageno and guid. The data and mapping parsers read
			// them back from the reply params, so those keys must be present.
			HashMap<String, String> params = action.params;
			int pageno = Integer.valueOf(params.get("pageno"));
			String guid = params.get("guid");
			String tag = action.tag;
			Action request = DrawDataActionFactory.createGetPageDataAction(guid, pageno,action);
			// This engine is passed as the handler for both requests. Their order of arrival is
			// not fixed, since each reply is parsed and posted independently.
			NetManager.execute(request, schedule, DrawEngine.this);
			request = DrawDataActionFactory.createGetPageMappingAction(pageno, guid,action);
			NetManager.execute(request, schedule, DrawEngine.this);
		}
	}
	//页面对象渲染任务引擎
	class GetPageObjectEngine extends EngineDispacher.EngineBean{
		/**
		 * Hands the whole action to DrawManager's task queue without touching the network.
		 */
		@Override
		public void requestT(Action action, Schedule schedule) {
			DrawManager.putTask(action);
		}
	}
}
