/*
 * Starts the app's core machinery in one static call. It first creates the shared EventBus and
 * loads the cache, then constructs every engine, and then registers MessageControl on the bus.
 * After that it starts the periodic network probe and the sync sender, and last it opens the
 * private SharedPreferences store through SpUtil.
 */
package cn.mibetia.androidpad.control;

import android.content.Context;

import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.engine.BookDataEngine;
import cn.mibetia.androidpad.engine.BookMarkEngine;
import cn.mibetia.androidpad.engine.CommunityEngine;
import cn.mibetia.androidpad.engine.DownLoadEngine;
import cn.mibetia.androidpad.engine.DrawEngine;
import cn.mibetia.androidpad.engine.DynamicEngine;
import cn.mibetia.androidpad.engine.FriendInfoEngine;
import cn.mibetia.androidpad.engine.GetImageEngine;
import cn.mibetia.androidpad.engine.LoginEngine;
import cn.mibetia.androidpad.engine.PrivateLetterEngine;
import cn.mibetia.androidpad.engine.ReadHistoryEngine;
import cn.mibetia.androidpad.engine.RecommendEngine;
import cn.mibetia.androidpad.engine.SeachEngine;
import cn.mibetia.androidpad.engine.ShelfEngine;
import cn.mibetia.androidpad.engine.TypeTreeEngine;
import cn.mibetia.androidpad.engine.UserInfoEngine;
import cn.mibetia.androidpad.engine.UserNoteEngine;
import cn.mibetia.androidpad.engine.UserSignEngine;
import cn.mibetia.androidpad.engine.merge.SynchroManager;

import com.jalrenex.SpUtil;

import de.greenrobot.event.EventBus;

/***
 * 资源初始化管理 注册事件
 */
public class Controller {
	/**
	 * Shared bus that MessageControl is registered on. It stays null until initEngineQueue has
	 * run.
	 */
	public static EventBus eventBus;

	/**
	 * Each call builds a new EventBus and starts a new network-probe timer, so this is meant to
	 * run once at application start.
	 */
	public static void initEngineQueue(Context ct) {
		// Created before anything else here, so the bus already exists when the engines are
		// constructed and when MessageControl is registered on it.
		eventBus = new EventBus();
		CacheManager.onAppLoad();
		//Engine初始化
		new LoginEngine(); //登录
		// The engines are only constructed, and their references are not kept. Any wiring they
		// need happens inside their own constructors.
		new ShelfEngine(); //书架
		new BookDataEngine(); //书籍
		new RecommendEngine(); //荐购
		new GetImageEngine(); //书籍封面和图片
		new TypeTreeEngine(); //书籍分类
		new SeachEngine(); 
		new DrawEngine();
		new UserInfoEngine();
		new FriendInfoEngine();
		new DynamicEngine();
		new CommunityEngine();
		new PrivateLetterEngine();
		new UserSignEngine();
		new UserNoteEngine();
		
		new BookMarkEngine();
		new ReadHistoryEngine();
		// After the last engine, MessageControl is registered on the bus. The network probe then
		// starts, with its first run 5 seconds later. Finally the preference store is opened under
		// GloableParams.SP_NAME ("hanwen"), not CS.SP_NAME.
		new DownLoadEngine();
		//注册事件

		eventBus.register(new MessageControl());
		
		//启动探测网络事件
		TimerManager.startDetectNet();
		//启动网络同步
		SynchroManager.startSend();
		
		//注册全局变量
		SpUtil.init(ct, GloableParams.SP_NAME, Context.MODE_PRIVATE);

	}
}
