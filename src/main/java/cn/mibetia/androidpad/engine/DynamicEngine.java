/*
 * Turns community-feed server replies into typed objects for subscribers. initConfig binds each
 * request ID to the handler class that will parse its reply, and several IDs share one handler
 * type. Every handler sends its request through this engine's request method; in responseT it
 * replaces the JSON string in res.t with parsed data only when res.error is 0, then posts the same
 * Action on Controller.eventBus so failures reach subscribers too. FlowerDeleAddEngine is the only
 * handler here that also writes into the shared CacheManager.dynamicCache.
 */
package cn.mibetia.androidpad.engine;

import android.util.SparseArray;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ReqID;
import cn.mibetia.androidpad.cache.CacheManager;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.db.bean.DynamicData;
import cn.mibetia.androidpad.db.bean.DynamicFLowerInfo;
import cn.mibetia.androidpad.db.bean.DynamicInfo;
import cn.mibetia.androidpad.db.bean.DynamicOp;
import cn.mibetia.androidpad.db.bean.ReplyDynamic;
import cn.mibetia.androidpad.db.bean.ReplyInfo;
import cn.mibetia.androidpad.db.bean.UserInfo;
import cn.mibetia.androidpad.engine.bean.BookNoteStat;
import cn.mibetia.androidpad.engine.bean.Comminfo;
import cn.mibetia.androidpad.schedule.Schedule;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DynamicEngine extends BaseEngine {


    @Override
    public void initConfig() {
        // 获取社区动态相关信息
        EngineDispacher.register(ReqID.GET_DYNAMIC_LIST, this, new GetDynamicListEngine());
        // Like GET_DYNAMIC_LIST above, these three list IDs each get a new GetDynamicListEngine,
        // and all four replies are parsed the same way, as a count plus a dynamics id array.
        EngineDispacher.register(ReqID.GET_USER_DYNAMIC, this, new GetDynamicListEngine());
        EngineDispacher.register(ReqID.ATTENTION_USER_DYNAMIC, this, new GetDynamicListEngine());
        EngineDispacher.register(ReqID.GET_BOOK_DYNAMIC, this, new GetDynamicListEngine());
        // 根据id获取社区动态
        EngineDispacher.register(ReqID.GET_DYNAMICS, this, new GetDynamicsEngine());
        // 回复动态
        EngineDispacher.register(ReqID.REPLY_DYNAMIC, this, new ReplyDynamicEngine());
        EngineDispacher.register(ReqID.REPLY_REPLY, this, new ReplyReplyEngine());
        EngineDispacher.register(ReqID.GET_REPLY, this, new GetReplyEngine());
        EngineDispacher.register(ReqID.GET_POSTAIL_STATIS_INFO, this, new GetPostailStaticInfoEngine());
        EngineDispacher.register(ReqID.GET_POSTAIL_POSITION_LIST, this, new GetPostailPositionListEngine());

        //回复列表
        EngineDispacher.register(ReqID.GET_DYNAMICS_REPLY_LIST, this, new GetDynamicsReplyListEngine());

        //评论列表
        EngineDispacher.register(ReqID.GET_DYNAMICS_COMMNET_LIST, this, new GetDynamicsCommintListEngine());

        //获取赞列表
        EngineDispacher.register(ReqID.GET_DYNAMICS_FLOWER_LIST, this, new GetDynamicsFlowerListEngine());
//    	获取班级笔记本信息
        EngineDispacher.register(ReqID.GET_CLASS_NOTE_STATIS, this, new GetClassNoteStatisEngine());
        //删除动态
        EngineDispacher.register(ReqID.DELETE_DYNAMIC, this, new DeleteDynamicEngine());

        // Flower and zan replies share one handler type, which tells them apart by the counter
        // field the reply carries (flowercount or favourcount), not by the request ID.
        EngineDispacher.register(ReqID.FLOWER_DELE_ADD, this, new FlowerDeleAddEngine());
        EngineDispacher.register(ReqID.ZAN_DELE_ADD, this, new FlowerDeleAddEngine());
        EngineDispacher.register(ReqID.GET_DYNAMICS_COMMUNITY_INFO, this, new GetDynamicsCommunityInfoEngine());
    }

    @Override
    public void setRequestType() {
        // requestType is inherited from BaseEngine and is set when the base class asks for it
        // through this override.
        requestType = USER_REQUEST;
    }

    /**
     * Common base for this engine's handlers: requestT calls the enclosing engine's request
     * directly instead of looking the engine up in EngineDispacher.mapping as the default
     * EngineBean does, and subclasses supply only responseT.
     */
    class Dynamic extends EngineDispacher.EngineBean {

        @Override
        public void requestT(Action action, Schedule schedule) {
            request(action, schedule);
        }

    }

    class GetClassNoteStatisEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {//成功
                // The guid, booktitle, postil and comment fields are packed into one BookNoteStat;
                // getIntValue gives 0 for a missing count.
                JSONObject js = JSONObject.parseObject((String) res.t);
                BookNoteStat bookNoteStat = new BookNoteStat(js.getString("guid"),
                        js.getString("booktitle"), js.getIntValue("postil"), js.getIntValue("comment"));
                res.t = bookNoteStat;
            }

            Controller.eventBus.post(res);
        }

    }

    /**
     * Updates the cached DynamicInfo in place, so anything already holding that object sees the
     * new state and count without another fetch.
     */
    class FlowerDeleAddEngine extends Dynamic {
        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {//成功
                try {
                    Map<String, Object> map = JSON.parseObject((String) res.t);
                    // res.t is set to the raw map before the cache update, so subscribers still
                    // receive it if a later step throws JSONException.
                    res.t = map;

                    // The reply's id is the key into CacheManager.dynamicCache, and the cached
                    // entry's dynamicOp and dynamicData are changed directly.
                    Integer id = (Integer) map.get("id");
                    DynamicInfo dynamicInfo = CacheManager.dynamicCache.get(id);

                    Object flowercount = map.get("flowercount");
                    if (flowercount != null) {
                        // The stored state is the inverse of the op that was sent: op "0" stores 1
                        // and any other number stores 0, so op "1" with flowercount 7 leaves
                        // flower 0 and flowercount 7.
                        int op = Integer.valueOf(res.params.get("op"));
                        if (op == 0) {
                            op = 1;
                        } else {
                            op = 0;
                        }
                        dynamicInfo.dynamicOp.setFlower(op);
                        dynamicInfo.dynamicData.setFlowercount((Integer) flowercount);
                    }

                    Object favourcount = map.get("favourcount");
                    // Checked independently of flowercount, so a reply carrying both fields
                    // updates both the flower and the favour state from the same op.
                    if (favourcount != null) {
                        int op = Integer.valueOf(res.params.get("op"));
                        if (op == 0) {
                            op = 1;
                        } else {
                            op = 0;
                        }
                        dynamicInfo.dynamicOp.setFavour(op);
                        dynamicInfo.dynamicData.setFavourcount((Integer) favourcount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Controller.eventBus.post(res);
        }

    }

    class DeleteDynamicEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            // Nothing is parsed here: subscribers receive the Action with res.t as delivered,
            // whether or not the request succeeded.
            Controller.eventBus.post(res);
        }
    }

    /**
     * 获取社区动态信息
     */
    class GetDynamicListEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {
                try {
                    JSONObject js = JSON.parseObject((String) res.t);
                    // The total travels back as a string in res.params because res.t is taken by
                    // the id list.
                    res.params.put("count", js.getString("count"));
                    // res.t becomes the integer ids from the dynamics array, not full entries.
                    List<Integer> lists = JSONArray.parseArray(js.getString("dynamics"), Integer.class);
                    res.t = lists;
                    System.out.println("lists:" + lists.size());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Controller.eventBus.post(res);
        }
    }

    /**
     * 回复列表
     */
    class GetDynamicsReplyListEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {
                JSONObject js = JSONObject.parseObject((String) res.t);
                // res.t becomes the integer ids from the replys array.
                List<Integer> list = JSONArray.parseArray(js.getString("replys"), Integer.class);
                res.t = list;
            }
            Controller.eventBus.post(res);
        }
    }


    /**
     * 评论列表
     */
    class GetDynamicsCommintListEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {
                JSONObject js = JSONObject.parseObject((String) res.t);
                // Same shape as the reply list, but the ids come from the reviews array.
                List<Integer> list = JSONArray.parseArray(js.getString("reviews"), Integer.class);
                res.t = list;
            }
            Controller.eventBus.post(res);
        }
    }

    /**
     * 根据id获取社区动态
     */
    class GetDynamicsEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {
                // The dynamicinfo field holds JSON text of its own, so it is parsed a second time
                // into joo, which carries the user, data and op parts.
                JSONObject jsonobject = JSONObject.parseObject((String) res.t);
                String dynamics = jsonobject.getString("dynamicinfo");
                JSONObject joo = JSON.parseObject(dynamics);

                UserInfo userInfo = joo.getObject("user", UserInfo.class);
                DynamicData dynamicData = joo.getObject("data", DynamicData.class);
                JSONObject datajson = joo.getJSONObject("data");
                // data.content is nested JSON as well; each top-level entry is copied into a
                // string map that replaces what DynamicData bound for content, so object or array
                // values are kept as JSON text, e.g. {"text":"hi","n":2} gives text → "hi" and n →
                // "2".
                String content = datajson.getString("content");
                JSONObject cjson = JSONObject.parseObject(content);
                Map<String, String> mapcontent = new HashMap<>();
                try {
                    Set<String> key = cjson.keySet();
                    for (Iterator<String> it = key.iterator(); it.hasNext(); ) {
                        String keycontent = it.next();
                        String str = cjson.getString(keycontent);
                        mapcontent.put(keycontent, str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                dynamicData.setContent(mapcontent);
                DynamicOp dynamicOp = joo.getObject("op", DynamicOp.class);
                // The three parts are assembled into a new DynamicInfo that is posted but not
                // written to CacheManager.dynamicCache.
                DynamicInfo dynamicInfo = new DynamicInfo();
                dynamicInfo.user = userInfo;
                dynamicInfo.dynamicData = dynamicData;
                dynamicInfo.dynamicOp = dynamicOp;
                res.t = dynamicInfo;
            }
            Controller.eventBus.post(res);
        }
    }


    /**
     * 获取赞列表
     */
    class GetDynamicsFlowerListEngine extends Dynamic {
        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {//成功
                JSONObject jsonobject = JSONObject.parseObject((String) res.t);
                int count = jsonobject.getIntValue("count");
                // res.t becomes the flowers array bound to DynamicFLowerInfo objects.
                List<DynamicFLowerInfo> list = JSONObject.parseArray(jsonobject.getString("flowers"),
                        DynamicFLowerInfo.class);
                res.t = list;
            }
            Controller.eventBus.post(res);
        }
    }


    /**
     * 回复动态
     */
    class ReplyDynamicEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {
                try {
                    // The whole reply body binds to ReplyDynamic; on a JSONException res.t stays
                    // the raw string and is still posted.
                    ReplyDynamic replyDynamic = JSONObject.parseObject((String) res.t, ReplyDynamic.class);
                    res.t = replyDynamic;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Controller.eventBus.post(res);
        }
    }

    class GetReplyEngine extends Dynamic {
        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {
                try {
                    JSONObject json = JSONObject.parseObject((String) res.t);
                    // Only the nested replyinfo field is bound to ReplyInfo; the rest of the reply
                    // is dropped.
                    ReplyInfo fp = JSONObject.parseObject(json.getString("replyinfo"), ReplyInfo.class);
                    res.t = fp;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Controller.eventBus.post(res);
        }

    }

    class ReplyReplyEngine extends Dynamic {
        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {
                JSONObject json = JSONObject.parseObject((String) res.t);
                // Subscribers receive a map with keys id, replycount and replyinfo, where a
                // missing number reads as 0 through getIntValue.
                Map<String, Object> map = new HashMap<String, Object>();
                int replycount = json.getIntValue("replycount");
                map.put("id", json.getIntValue("id"));
                map.put("replycount", replycount);
                ReplyInfo replyinfo = JSONObject.parseObject(json.getString("replyinfo"), ReplyInfo.class);
                map.put("replyinfo", replyinfo);
                res.t = map;
            }
            Controller.eventBus.post(res);

        }
    }


    class GetPostailStaticInfoEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {//成功
                // For each zone, index 0 holds the my count and index 1 the other count, left at 0
                // when absent; e.g. zones {"5":{"my":3}} yields key 5 → [3, 0].
                SparseArray<int[]> map = new SparseArray<int[]>();
                JSONObject js = JSON.parseObject((String) res.t);
                JSONObject object = js.getJSONObject("zones");
                Set<String> set = object.keySet();
                for (Iterator<String> iterator = set.iterator(); iterator.hasNext(); ) {
                    String key = iterator.next();
                    JSONObject zone = object.getJSONObject(key);
                    int[] zoneobj = new int[2];
                    if (zone.containsKey("my")) {
                        int my = zone.getIntValue("my");
                        zoneobj[0] = my;
                    }
                    if (zone.containsKey("other")) {
                        int other = zone.getIntValue("other");
                        zoneobj[1] = other;
                    }
                    // Zone keys arrive as JSON object keys, which are strings, so they must parse
                    // as integers to index the SparseArray.
                    map.put(Integer.valueOf(key), zoneobj);
                }
                res.t = map;
            }
            Controller.eventBus.post(res);
        }
    }

    class GetDynamicsCommunityInfoEngine extends Dynamic {

        @Override
        public void responseT(Action res, Schedule schedule) {
            // Like the other handlers, a failed request still posts its event, so subscribers
            // hear of it.
            if (res.error != 0) {
                Controller.eventBus.post(res);
                return;
            }
            if (res.error == 0) {//成功
                JSONObject js = JSON.parseObject((String) res.t);
                // Without a dynamics field, res.t keeps the reply string.
                if (js.containsKey("dynamics")) {
                    JSONObject joo = js.getJSONObject("dynamics");
                    // The ids parameter loses its first and last characters to form the key into
                    // dynamics, e.g. "[42]" becomes "42", and only that one entry is bound to
                    // Comminfo.
                    String idstr = res.params.get("ids");
                    idstr = idstr.substring(1, idstr.length() - 1);

                    JSONObject jsonObject = joo.getJSONObject(idstr);
                    Comminfo comminfo = JSON.parseObject(jsonObject.toJSONString(), Comminfo.class);
                    res.t = comminfo;
                }
            }
            Controller.eventBus.post(res);
        }
    }

    class GetPostailPositionListEngine extends Dynamic {

        public void responseT(Action res, Schedule schedule) {
            if (res.error == 0) {//成功
                // Key 0 holds the my id list and key 1 the other list; a missing field leaves its
                // key out, so get returns null rather than an empty list.
                SparseArray<List<Integer>> map = new SparseArray<List<Integer>>();
                JSONObject js = JSON.parseObject((String) res.t);
                if (js.containsKey("my")) {
                    JSONArray jarr = js.getJSONArray("my");
                    List<Integer> list = JSON.parseArray(jarr.toJSONString(), Integer.class);
                    map.put(0, list);
                }
                if (js.containsKey("other")) {
                    JSONArray jarr = js.getJSONArray("other");
                    List<Integer> list = JSON.parseArray(jarr.toJSONString(), Integer.class);
                    map.put(1, list);
                }
                res.t = map;
            }
            Controller.eventBus.post(res);
        }
    }
}
