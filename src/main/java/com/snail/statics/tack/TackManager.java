/*
 * Queues analytics events in a local database and uploads them to the configured URL. All database
 * work runs in order on one low-priority HandlerThread, where a Worker handler dispatches on the
 * message code. Public calls only post messages: the Worker's first message builds the
 * EventDBManager, and later ones save, delete or send. Automatic upload is a self-renewing loop in
 * which flushAuto schedules one delayed send while flushMssage is non-null, and each send4Net
 * clears it and calls flushAuto again. Uploads are signed, form-encoded OkHttp POSTs; success
 * deletes the batch and failure passes it to updateFail.
 */
package com.snail.statics.tack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.snail.statics.DigestUtils;
import com.snail.statics.SnailStaticsAPI;
import com.snail.statics.SnailStaticsUtils;
import com.snail.statics.db.EventCell;
import com.snail.statics.db.EventDBManager;
import com.snail.statics.sLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class TackManager {
    /**
     * Codes for msg.what in Worker.handleMessage; they only need to be distinct from one another.
     * The two MSG_TYPE_* values travel in arg1 of a SEND_MSG message, not in what.
     */
    private static final int SAVE_4_DB = 1;
    private static final int SEND_MSG = 3;
    private static final int DELETE_4_DB_ID = 2;
    private static final int DELETE_4_DB_EVENT = 81;
    private static final int DELETE_4_DB_IDS = 48;
    private static final int DELETE_4_DB_EVENT_LIST = 37;
    private static final int MSG_TYPE_AUTO_SEND = 4;
    private static final int MSG_TYPE_SEND_NOW = 5;
    private static final int INIT_DB = 88;
    private Handler worker;
    private static TackManager intance;
    private Context mContext;
    private EventDBManager dbManager;
    private Request.Builder requestBuilder = new Request.Builder();
    private OkHttpClient okHttpClient;
    /**
     * Non-null from the moment an automatic send is scheduled until that send clears it. flushAuto
     * checks it so that only one run is pending at a time.
     */
    private Message flushMssage;
    /**
     * Largest batch read from the database for one automatic upload.
     */
    private int upDataMaxNumber;
    /**
     * Set in the constructor to decide whether this process uploads stored data, then handed to
     * EventDBManager.initIntance.
     */
    private boolean upDBData = false;
    /**
     * These defaults are always overwritten in the constructor by config values.
     */
    private long delayMillisWifi = 12000;
    private long delayMillisNet = 3000;

    private TackManager(Context context) {
        mContext = context;
        // Every database call and send made from handleMessage runs on this thread's looper, one
        // message at a time, so they never overlap one another.
        HandlerThread thread = new HandlerThread("com.snail.statics.worker", Thread.MIN_PRIORITY);
        thread.start();
        String upDBDataProcessName = SnailStaticsAPI.sharedInstance().getConfig().upDBDataProcessName();
        boolean isMainProcesss = SnailStaticsUtils.isMainProcess(mContext);
        // With no process name configured, only the main process uploads. A name starting with ':'
        // is appended to the package name, so package com.example.app with :push matches the
        // process com.example.app:push. Any other form throws here.
        if (TextUtils.isEmpty(upDBDataProcessName)) {
            upDBData = isMainProcesss;
        } else if (upDBDataProcessName.startsWith(":")) {
            if (SnailStaticsUtils.isProcess(mContext, mContext.getPackageName() + upDBDataProcessName)) {
                upDBData = true;
            }
        } else {
            throw new UnsupportedOperationException("metadata中snail_statics_upDBDataProcessName配置进程名" + upDBDataProcessName + "要以:开头");
        }

        upDataMaxNumber = SnailStaticsAPI.sharedInstance().getConfig().upDataMaxNumber();
        delayMillisWifi = SnailStaticsAPI.sharedInstance().getConfig().flushIntervalWifi();
        delayMillisNet = SnailStaticsAPI.sharedInstance().getConfig().flushIntervalNet();

        // The Worker constructor already queues INIT_DB, so database setup comes before every
        // message posted after this line.
        worker = new Worker(this, thread.getLooper());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Field initializers run before this constructor body, so the receiver is already non-null
        // here. destroy unregisters it.
        mContext.registerReceiver(netWorkBroadcastReceiver, intentFilter);

        okHttpClient = new OkHttpClient.Builder().build();
        // The shared builder keeps this URL and header, and enqueue sets a fresh body on it for
        // each request.
        requestBuilder.url(SnailStaticsAPI.sharedInstance().getConfig().getURL()).addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Only the first context passed is kept; later calls return the existing instance.
     * shareIntance returns null until this has run, and again after destroy.
     */
    public static TackManager initIntance(Context context) {
        if (intance == null) {
            synchronized (TackManager.class) {
                if (intance == null) {
                    intance = new TackManager(context);
                }
            }
        }
        return intance;
    }

    public static TackManager shareIntance() {
        return intance;
    }

    /**
     * The save is only queued. The size check then reads the database from the calling thread, so
     * it can lag behind saves still waiting in the queue.
     */
    public void save2db(JSONObject jsonObject) {
        Message msg = Message.obtain();
        msg.what = SAVE_4_DB;
        msg.obj = jsonObject;
        worker.sendMessage(msg);
        int maxCacher = SnailStaticsAPI.sharedInstance().getConfig().getMaxCacher();
        // The worker sets dbManager on its first message, which may not have run yet at start.
        int cacherCount = dbManager == null ? 0 : dbManager.getCount();
        // A count above the limit posts a send-now message, e.g. 101 stored rows with a limit of
        // 100. A count equal to the limit posts nothing.
        if (cacherCount > maxCacher) {
            flushNow();
        }
    }

    /**
     * The id goes in a Bundle because Message's arg fields hold only an int.
     */
    public void delete4db(long id) {
        Message msg = Message.obtain();
        msg.what = DELETE_4_DB_ID;
        Bundle bd = new Bundle();
        bd.putLong("id", id);
        msg.setData(bd);
        worker.sendMessage(msg);
    }

    /**
     * Called from the upload callback on an OkHttp thread, so the delete itself still runs on the
     * worker thread.
     */
    private void delete4db(List<EventCell> list) {
        Message msg = Message.obtain();
        msg.what = DELETE_4_DB_EVENT_LIST;
        msg.obj = list;
        worker.sendMessage(msg);
    }

    public void delete4db(EventCell eventCell) {
        Message msg = Message.obtain();
        msg.what = DELETE_4_DB_EVENT;
        msg.obj = eventCell;
        worker.sendMessage(msg);
    }

    public void delete4db(long[] ids) {
        Message msg = Message.obtain();
        msg.what = DELETE_4_DB_IDS;
        msg.obj = ids;
        worker.sendMessage(msg);
    }

    // == 发送数据
    // 仅仅是提醒一下工作者发送数据,没有任何需要处理的数据
    private synchronized void flushNow() {
        Message mssage = Message.obtain();
        mssage.what = SEND_MSG;
        mssage.arg1 = MSG_TYPE_SEND_NOW;
        worker.sendMessage(mssage);
    }

    // 要立刻发送的数据
    public synchronized void flushNow(JSONObject jsonObject) {
        Message mssage = Message.obtain();
        mssage.what = SEND_MSG;
        mssage.arg1 = MSG_TYPE_SEND_NOW;
        mssage.obj = jsonObject;
        worker.sendMessage(mssage);
    }

    // 自动发送,仅仅提醒一下.
    public synchronized  void flushAuto() {
        if (flushMssage == null) {
            sLog.d("flushAuto：执行自动任务");
            flushMssage = Message.obtain();
            flushMssage.what = SEND_MSG;
            flushMssage.arg1 = MSG_TYPE_AUTO_SEND;
            // Tagged so that a new run replaces a queued one: a send resets flushMssage while its
            // delayed message may still wait, and two runs would each renew themselves.
            flushMssage.obj = this;
            worker.removeMessages(SEND_MSG, this);
            long l = SnailStaticsUtils.networkIsWifi(mContext) ? delayMillisWifi : delayMillisNet;
            worker.sendMessageDelayed(flushMssage, l);
        } else {
            sLog.d("flushAuto：忽略[任务:" + (flushMssage != null ? "繁忙" : "闲置") + "]");
        }
    }

    // 自动发送数据库中的数据
    private void sendAuto() {
        // Without network the loop stops here: flushMssage is cleared, but nothing is rescheduled
        // until a later flushAuto, such as the one from the connectivity receiver.
        if (!SnailStaticsUtils.isNetworkAvailable(mContext)) {
            sLog.d("网络错误,终止网络操作");
            flushMssage = null;
            return;
        } else {
            List<EventCell> list = dbManager.getList(upDataMaxNumber);
            send4Net(list);
        }
    }

    // 立即发送
    private void sendNow(JSONObject obj) {
        // If the save returns no cell, nothing is sent. Without network the saved row stays for a
        // later automatic upload. This path never touches flushMssage.
        EventCell cell = dbManager.save(obj);//先将新数据写入数据库
        if (cell != null) {
            if (!SnailStaticsUtils.isNetworkAvailable(mContext)) {
                sLog.d("网络错误,终止网络操作");
                return;
            } else {
                List<EventCell> list = new ArrayList<>();
                list.add(cell);
                send4Net(list);
            }
        }
    }

    // 发送数据,
    private void send4Net(List<EventCell> list) {
        sLog.d("网络操作");
        // An empty batch still renews the loop, so polling continues at each interval.
        if(list == null||list.size() == 0){
            sLog.d("无数据可发送");
            flushMssage = null;
            flushAuto();
            return;
        }
        JSONArray jsonArray = new JSONArray();
        for (EventCell event : list) {
            if(event!=null){
                jsonArray.put(event.getJson());
            }
        }


        // Runs on an OkHttp thread once the request ends, using the same list captured here. A 2xx
        // response deletes the batch through a worker message; any other response or an IO failure
        // calls updateFail directly on that thread.
        okhttp3.Callback okCallBack = new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sLog.d("onFailure():" + e);
                dbManager.updateFail(list);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                sLog.d("onResponse():" + response);
                if (response != null && response.isSuccessful()) {
                    delete4db(list);
                } else {
                    dbManager.updateFail(list);
                }
                // The response body is never read; closing the response releases its connection.
                response.close();
            }
        };

        try {
            // request_data=...&timestamp=...&sign=...
            String key = "YOUR_SIGN_KEY";
            String requestData = jsonArray.toString();
            long currentTime = System.currentTimeMillis();
            // The sign is the hex MD5 of key, data, key, millisecond timestamp and key joined in
            // that order, which a receiver holding the same key can recompute from the sent
            // fields.
            String sign = DigestUtils.md5DigestAsHex((key + requestData + key + currentTime + key).getBytes());
            sLog.d("提交数据:" + requestData);

            // The body has no media type of its own, so the Content-Type header set on the builder
            // describes it, and the JSON is URL-encoded to fit that form format.
            RequestBody body = RequestBody.create(null, ("request_data=" + URLEncoder.encode(requestData) + "&timestamp=" + currentTime + "&sign=" + sign).getBytes());

            enqueue(body, okCallBack);
        } finally {
            flushMssage = null;
            flushAuto();
        }
    }

    private void enqueue(RequestBody body, okhttp3.Callback callback) {
        // post(body) mutates the shared builder each time. send4Net and this method are reached
        // only from handleMessage, so the builder is used from the worker thread alone.
        Request request = requestBuilder.post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(callback);
    }

    /**
     * Gzips the string's default-charset bytes and returns the compressed array.
     */
    private byte[] encodeData(String rawMessage) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream(rawMessage.getBytes().length);
        GZIPOutputStream gos = new GZIPOutputStream(os);
        gos.write(rawMessage.getBytes());
        gos.close();
        byte[] compressed = os.toByteArray();
        os.close();
        return compressed;
    }

    // 创建广播接收者对象
    private BroadcastReceiver netWorkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any connected active network restarts the automatic loop; flushAuto ignores this
            // while a run is already pending.
            if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    sLog.d("网络恢复");
                    flushAuto();
                } else {
                    sLog.d("网络断开");
                }
            }
        }
    };

    // 释放资源
    public void destroy() {
        // quitSafely runs the messages already due but drops delayed ones, including a scheduled
        // automatic send. Clearing intance lets initIntance build a fresh manager.
        mContext.unregisterReceiver(netWorkBroadcastReceiver);
        worker.getLooper().quitSafely();
        dbManager.destroy();
        intance = null;
    }

    /**
     * Holds the manager only through a weak reference, so if it has been collected, incoming
     * messages are dropped.
     */
    private static class Worker extends Handler {
        WeakReference<TackManager> managerRef;

        public Worker(TackManager manager, Looper looper) {
            super(looper);
            managerRef = new WeakReference<>(manager);
            sendEmptyMessage(INIT_DB);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            sLog.d("收到消息");
            TackManager manager = managerRef.get();
            if (manager != null) {

                // INIT_DB is queued first, from the constructor, so dbManager is set before any
                // later branch here uses it.
                if (msg.what == INIT_DB) {
                    sLog.d("初始化数据库");
                    manager.dbManager = EventDBManager.initIntance(manager.mContext, manager.upDBData);
                } else if (msg.what == SEND_MSG) {
                    // A send-now message acts only when it carries an event object.
                    if (msg.arg1 == MSG_TYPE_SEND_NOW && msg.obj != null) {
                        manager.sendNow((JSONObject) msg.obj);
                    } else if (msg.arg1 == MSG_TYPE_AUTO_SEND) {
                        manager.sendAuto();
                    }
                } else if (msg.what == SAVE_4_DB) {
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    manager.dbManager.save(jsonObject);
                } else if (msg.what == DELETE_4_DB_ID) {
                    manager.dbManager.delete(msg.getData().getLong("id"));
                } else if (msg.what == DELETE_4_DB_EVENT_LIST) {
                    manager.dbManager.delete((List<EventCell>) msg.obj);
                } else if (msg.what == DELETE_4_DB_EVENT) {
                    manager.dbManager.delete((EventCell) msg.obj);
                } else if (msg.what == DELETE_4_DB_IDS) {
                    manager.dbManager.delete((long[]) msg.obj);
                }
            }
        }


    }

}
