/*
 * Wraps one Action as an HTTP exchange and turns the reply into a response Action according to the
 * action's ResponseType. access() dispatches only while GloableParams.isConnect is true; when it
 * is false, or the dispatch returns null, access() returns an error response with code 600404.
 * requestDispatcher fetches JSON, binary or image data through HttpStack with at most three
 * attempts. For binary replies, checkError first copies the status and business codes from the
 * head of the reply onto the action. A network failure clears isConnect and posts one 600404 event
 * when the connection state changes from connected to disconnected.
 */
package cn.mibetia.androidpad.net;

import android.text.TextUtils;

import cn.mibetia.androidpad.action.Action;
import cn.mibetia.androidpad.action.ResponseFactory;
import cn.mibetia.androidpad.action.ResponseType;
import cn.mibetia.androidpad.control.Controller;
import cn.mibetia.androidpad.control.GloableParams;
import cn.mibetia.androidpad.engine.bean.Respon;
import cn.mibetia.androidpad.exception.NetWorkException;
import cn.mibetia.androidpad.log.Logger;
import cn.mibetia.androidpad.net.base.HttpStack;

import com.alibaba.fastjson.JSON;
import com.jalrenex.binary.BinaryUtil;

public class Request {
    private static final String TAG = "Request";
    public ResponseType resultType;
    public String url;
    public Action action;
    public long time = System.currentTimeMillis();
    public static boolean sendLogin;//发送登录请求
    public static boolean sendLoginUser;//发送登录用户信息请求


    public Request(Action action) {
        this.url = action.mUrl;
        this.resultType = action.responseType;
        this.action = action;
        // Stamps the request time in whole seconds, for example 12345 ms gives "12"; the stamp
        // goes into the action's own params map, so a resent action gets a fresh one.
        this.action.params.put("reqts",System.currentTimeMillis()/1000+"");

    }

    public synchronized Action access() {
        Action result = null;

        if (GloableParams.isConnect) {
            result = requestDispatcher();
            if (result != null) {
                return result;
            }
        }
        /**
         * http请求失败
         */
        result = ResponseFactory.create(action, 600404);

        return result;
    }

    public synchronized Action requestDispatcher() {
        Logger.i(TAG, action.toString());

        Action create = null;

        // Case order matters: an empty JSON reply falls through into default, so the request
        // action itself is returned unchanged rather than null, and access() passes it on as the
        // result.
        switch (resultType) {
            case RESPONSE_JSON:

                String json = getData(HttpStack.ContentType.JSON);

                Logger.i(TAG, action.reqid+":" + json);

                if (!TextUtils.isEmpty(json)) {

                    Respon respon = JSON.parseObject(json, Respon.class);

                    create = ResponseFactory.create(action, respon);

                    break;
                }
            default:
                create = action;
                break;

            case RESPONSE_BYTE:
                byte[] result = getData(HttpStack.ContentType.BINARY);

                /**
                 * 请求结果包含所有数据报文格式
                 */
                checkError(result);

                // When every attempt failed, result is null, checkError does nothing, and the
                // action keeps the 600404 that getByteArray set.
                create = ResponseFactory.create(action, result);
                break;

            case RESPONSE_IMAGE:
                byte[] bytes = getData(HttpStack.ContentType.IMAGE);

                create = ResponseFactory.create(action, bytes);

                break;
        }
        return create;
    }

    /**
     * 判断返回数据的错误码
     *
     * @param data
     */
    private void checkError(byte[] data) {
        if (data != null) {
            // 解析返回错误码 error(1byte)
            byte[] errorByte = BinaryUtil.getByteHost(data, 0, 1);
            byte[] errorB = new byte[]{errorByte[0]};
            // The first byte is read as the status code; the bytes after it are reordered by
            // getByteHostToLittle and read as an int business code.
            int error = BinaryUtil.byteToInt(errorB);

            Logger.i(TAG, "错误码" + error);

            byte[] busierErrorByte = BinaryUtil.getByteHost(data, 1, 4);
            byte[] littleBusierror = BinaryUtil
                    .getByteHostToLittle(busierErrorByte);
            int busiError = BinaryUtil.byteArrayToInt(littleBusierror, 0);

            Logger.i(TAG, busiError + "业务码");

            StringBuilder json = new StringBuilder();
            // Example: status 0 and business code 7 give {"error":0,"busierror":7}, which is
            // parsed into a Respon and copied onto the action.
            json.append("{\"error\":").append(error).append(",\"busierror\":")
                    .append(busiError).append("}");
            Respon respon = JSON.parseObject(json.toString(), Respon.class);

            action.error = respon.error;
            action.busierror = respon.busierror;
        }
    }

    /**
     * 请求数据，失败时最多尝试三次
     */
    private <T> T getData(HttpStack.ContentType type) {
        HttpStack<T> httpStack = new HttpStack<T>();
        T result = null;
        // Example: attempt one throws and leaves null, attempt two returns data, and attempt three
        // sees a non-null result and sends nothing.
        for (int i = 0; i < 3; i++) {
            result = getByteArray(httpStack, result, type);
        }

        return result;
    }

    /**
     * 尚无结果时发起一次请求
     *
     * @param result
     * @return
     */
    private <T> T getByteArray(HttpStack<T> httpStack, T result, HttpStack.ContentType type) {
        if (result == null) {
            try {
                // Cleared before each attempt, so a success after a failed attempt does not keep
                // the earlier 600404.
                action.error = 0;
                result = httpStack.request(action.mUrl, action.params, 1, type);
            } catch (NetWorkException e) {
                e.printStackTrace();
                action.error = 600404;
                // 网络连接中断时通知一次（MessageControl 提示）
                if (GloableParams.isConnect) {
                    // Posted only when the state changes from connected to disconnected; while
                    // isConnect stays false, access() returns the 600404 response without touching
                    // the network.
                    Controller.eventBus.post(ResponseFactory.create(600404, null, TAG));
                }
                GloableParams.isConnect = false;
            }
        }
        return result;
    }

    /**
     * Clears both static login flags.
     */
    public static void reset() {
        sendLogin = false;
        sendLoginUser = false;

    }
}
