/*
 * Fetches annotation, new-message and banner images with a local cache in front of the network.
 * Each handler's requestT first asks CacheManager.imageLocalCache for a bitmap under a key that
 * getPath builds from the request parameters, posting the Action at once on a hit and calling
 * request on a miss. response then decodes the returned bytes, saves the bitmap under the same key
 * and posts it.
 */
package cn.mibetia.androidpad.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.schedule.Schedule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class GetImageEngine  extends BaseEngine  {

	private final static String TAG = GetImageEngine.class.getName();

	
	 public void initConfig(){
		 //获取笔记画图
		 EngineDispacher.register(ReqID.GET_ANNOTATION_IMAGE, this, new GetAnnotationImageEngine());
		 //获取新消息类型的图片
		 EngineDispacher.register(ReqID.GET_NEW_MESSAGE_IMAGE, this, new GetNewMessageImageEngine());
		 //设置背景时获取背景图
		 EngineDispacher.register(ReqID.GET_BANNER_IMAGE, this, new GetBannerImageEngine());
	}


	@Override
	public void setRequestType() {
		requestType = USER_REQUEST;			
	}

	
	class GetAnnotationImageEngine extends EngineDispacher.EngineBean{
			
		public void responseT(Action res, Schedule schedule) {
			response(res, schedule, res);	
		}

		@Override
		public void requestT(Action action, Schedule schedule) {
			// On a hit, the Action is posted with the cached Bitmap in t and is never sent to the
			// server.
			Bitmap bm  = CacheManager.imageLocalCache.getBitmap(getPath(action).toString(),0);
			if(bm == null){
				request(action, schedule);
			}else{
				action.t = bm;
				Controller.eventBus.post(action);
			}
		}
	}
	
	class GetBannerImageEngine extends EngineDispacher.EngineBean{
			
			public void responseT(Action res, Schedule schedule) {
				response(res, schedule, res);	
			}

			@Override
			public void requestT(Action action, Schedule schedule) {
				Bitmap bm  = CacheManager.imageLocalCache.getBitmap(getPath(action).toString(),0);
				if(bm == null){
					request(action, schedule);
				}else{
					action.t = bm;
					Controller.eventBus.post(action);
				}
			}
	}
	
	class GetNewMessageImageEngine extends EngineDispacher.EngineBean{
		
		public void responseT(Action res, Schedule schedule) {
			response(res, schedule, res);	
		}

		@Override
		public void requestT(Action action, Schedule schedule) {
			Bitmap bm  = CacheManager.imageLocalCache.getBitmap(getPath(action).toString(),0);
			if(bm == null){
				request(action, schedule);
			}else{
				action.t = bm;
				Controller.eventBus.post(action);
			}
		}
}
	
	private void response(Action res , Schedule schedule ,Action action) {
		if (res.error == 0) {
			// An empty body is posted as it is, with no decode and no cache write.
			if (res.t == null) {
				Controller.eventBus.post(action);
				return;
			}
			byte[] buff = (byte[]) res.t;
			// Saved under the key that requestT looked up, so a later request with the same
			// parameter values is served from the cache.
			Bitmap bm = BitmapFactory.decodeByteArray(buff, 0, buff.length);				
			StringBuilder sb = getPath(res);
			CacheManager.imageLocalCache.saveBookImage(bm, sb.toString(), 0);	
			res.t = bm;
		}
		Controller.eventBus.post(action);	
		
	}

	/**
	 * Builds the cache key by joining every parameter value, without names or separators, in the
	 * HashMap's iteration order; e.g. values "12" and "ab" give "12ab" or "ab12".
	 */
	private StringBuilder getPath(Action res){
		HashMap<String, String> reqparams = res.params;
		Set<Map.Entry<String,String>> entrySet = reqparams.entrySet();
		
		StringBuilder sb = new StringBuilder();
		for (Iterator<Map.Entry<String, String>> iterator = entrySet.iterator(); iterator.hasNext();) {
			Map.Entry<String, String> next = iterator.next();
			sb.append(next.getValue());
		}
		return sb;
	}
	
}
