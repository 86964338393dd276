/*
 * Builds a screen that lists every server from the native server list. A server is marked as
 * subscribed when its IP, with the dots removed, is stored in the ConnIpMsg table. Tapping an
 * unmarked row starts an authentication on a worker thread, and the main-thread handler reacts to
 * the result: if it allows and the native push login succeeds, it stores the key and sends the
 * full tag set. Tapping a marked row deletes its key and sends the remaining tags. The static
 * m_Tags set is rebuilt by each path and sent by SetConnTags, and show must run first because
 * initContent wires the adapter, dialog and listeners.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class PushDeviceClass {
    /**
     * The worker thread in PushConnect puts this value in msg.what, and the handler ignores
     * messages carrying any other value.
     */
    final int  MSG_FLAG = 342;                   //多线程消息标记

    private Context mContext;
    private data g_data;
    private RelativeLayout mContentlayout;    //推送设备页面布局
    private ListView mPushDevList;
    private ImageView mBackBtn;
    PushDevAdapter mAdapter;
    /**
     * initContent builds these rows once, and taps change isCheck on these same objects before
     * notifyDataSetChanged redraws them.
     */
    ArrayList<DeviceMsg> mAllMsg = new ArrayList<DeviceMsg>();// 数据表数据

    /**
     * Being static, this set is shared by every instance; it is rebuilt from ConnIpMsg before each
     * send to the push service.
     */
    static Set<String> m_Tags = new HashSet<String>();  //保存标签

    AlertDialog m_ProgressDlg;

    /**
     * Each PushConnect call replaces this handler with one that processes the authentication
     * result.
     */
    Handler m_RunHandler = new Handler();          //主线程handle

    /**
     * Taps act only while this is false.
     */
    boolean m_ConnFlag;                            //与服务器连接标识
    /**
     * Holds the value returned by ConnectFun.UserAuthen on the worker thread: -1 and -2 show
     * failure toasts, and any other value proceeds to push login.
     */
    int m_pushFlag;

    /**
     * The layout is inflated but not shown, and the context must be an Activity because both the
     * cast and getApplication depend on it.
     */
    public PushDeviceClass(Context context) {
        mContext = context;
        mContentlayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.push_device, null);

        g_data = (data) ((Activity) mContext).getApplication();

        mPushDevList = (ListView) mContentlayout.findViewById(R.id.push_dev_list);
        mBackBtn = (ImageView) mContentlayout.findViewById(R.id.back_btn);
    }

    public void show(){
        ((Activity)mContext).setContentView(mContentlayout);
        // Records the shown layout in the static data.currentLayout.
        data.currentLayout = mContentlayout;
        ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        initContent();
    }

    public void initContent() {
        // servNum bounds the indices into g_data.servList, so list position j and servList[j] name
        // the same server.
        int servNum = JniFun.getServNum(g_data.servList);
        for (int j = 0; j < servNum; j++) {
            DeviceMsg item = new DeviceMsg();        //增加一条数据
            item.work_name = JniFun.getServName(g_data.servList[j]);
            Log.e("", "---------------#1111> " + g_data.addDevName);
            // When the row's name equals addDevName, that row becomes the selected ipItemId, and
            // addDevName is cleared so later builds do not select it again.
            if(g_data.addDevName.equals(item.work_name)){
                Log.e("", "---------------#1111> " + g_data.addDevName);
                g_data.ipItemId = j;
                g_data.addDevName = new String();
            }

            item.ip_address = JniFun.getServIP(g_data.servList[j]);
            String servKey = item.ip_address.replace(".", "");
            // A database is opened and closed again for every server row.
            TagSqlite dataBase = new TagSqlite(mContext);
            SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
            String[] columnsName = {"SevName"};
            Cursor DBCursor = sqlDB.query("ConnIpMsg", columnsName, null, null, null, null, null);
            int Counts = DBCursor.getCount();            //获取行数
            Log.e("", "---------------> " + Counts);
            Log.e("", "---------------1111> " + servKey);
            // The row is marked on the first stored key that matches, and the loop then stops;
            // when rows exist but none match, isCheck keeps its initial value.
            if(Counts > 0) {
                DBCursor.moveToFirst();
                for(int i = 0; i < Counts; i++){
                    String sevStr = DBCursor.getString(DBCursor.getColumnIndex("SevName"));
                    Log.e("", "---------------222> " + sevStr);
                    if(sevStr.equals(servKey)) {
                        Log.e("", "---------------3333> " + sevStr);
                        item.isCheck = true;
                        break;
                    }
                    DBCursor.moveToNext();
                }
            }
            else{
                item.isCheck = false;
            }
            DBCursor.close();
            sqlDB.close();
            Log.e("", "---------------999999> " + item.isCheck);
            mAllMsg.add(item);
        }

        mAdapter = new PushDevAdapter(mContext, mAllMsg);
        // PushConnect shows this dialog, and its handler proceeds only while the dialog is still
        // showing.
        m_ProgressDlg = new ProgressDlg(mContext).Create();
        m_ConnFlag = false;
        m_pushFlag = -1;

        mPushDevList.setAdapter(mAdapter);
        //添加列表滑动监听
        mPushDevList.setOnScrollListener(mScrollListener);
        //添加列表点击监听
        mAdapter.setOnItemClickListener(mOnItemClickListener);

        mBackBtn.setOnTouchListener(backClickListener);
    }

    // 设置控件上移动的监听器
    private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        // 滚动状态改变时刷新列表
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            // Each scroll state change redraws the visible rows from mAllMsg.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };

    // 设置控件点击的监听器
    private PushDevAdapter.OnItemClickListener mOnItemClickListener = new PushDevAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(DeviceMsg item, int position) {
            Log.e("", "---------------> " + position);
            // An unmarked row goes through native push login setup followed by authentication,
            // while a marked row is unsubscribed right here on the main thread.
            if(!item.isCheck && !m_ConnFlag) {
                JniFun.initpushlogin();
                PushConnect(item, position, mContext);
            }
            else if(item.isCheck && !m_ConnFlag){

                TagSqlite dataBase = new TagSqlite(mContext);
                SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
                String[] columnsName = {"SevName"};
                Cursor DBCursor = sqlDB.query("ConnIpMsg", columnsName, null, null, null, null, null);
                int Counts = DBCursor.getCount();            //获取行数
                // Tags are rebuilt as every stored key except this server's; for example, with
                // 19216811 and 19216812 stored, tapping the first deletes it and sends {19216812}.
                m_Tags.clear();
                if(Counts > 0) {
                    DBCursor.moveToFirst();
                    for(int i = 0; i < Counts; i++){
                        String sevStr = DBCursor.getString(DBCursor.getColumnIndex("SevName"));
                        String servKey = item.ip_address.replace(".", "");
                        if(sevStr.equals(servKey)){
                            sqlDB.delete("ConnIpMsg", "SevName = ?", new String[]{sevStr});
                        }
                        else{
                            m_Tags.add(sevStr);
                        }
                        DBCursor.moveToNext();
                    }
                }
                // The row is unmarked even if no stored key matched it.
                item.isCheck = false;
                DBCursor.close();
                sqlDB.close();

                // The whole remaining set is sent rather than just the removed tag.
                SetConnTags();                   //启动标签设置
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private View.OnTouchListener backClickListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On down the button shows its pressed image; on up it restores the image and opens
            // AlarmInfoClass. Returning true consumes the down event, and that is what lets the up
            // event arrive.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mBackBtn.setImageResource(R.drawable.back_r_d);
                    break;
                case MotionEvent.ACTION_UP:
                    mBackBtn.setImageResource(R.drawable.back_r);

                    AlarmInfoClass alarmWnd = new AlarmInfoClass(mContext);
                    alarmWnd.show();
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    public void PushConnect(final DeviceMsg item, final int pos, final Context context){

        // The dialog stays up until the worker thread's message reaches the handler.
        m_ProgressDlg.show();

        // The handler is created on the thread that called PushConnect, which is the click thread,
        // so handleMessage runs there and can touch the dialog and the views.
        m_RunHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                if(msg.what == MSG_FLAG) {
                    // If the dialog is no longer showing, the result is dropped.
                    if(m_ProgressDlg.isShowing()) {
                        m_ProgressDlg.dismiss();
                        if(m_pushFlag == -1) {
                            m_ConnFlag = false;
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.login_fail), Toast.LENGTH_LONG).show();
                        }
                        else if(m_pushFlag == -2) {
                            m_ConnFlag = false;
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.user_name_incorrect), Toast.LENGTH_LONG).show();
                        }
                        else {
                            m_ConnFlag = false;

                            // When the native push login fails, a toast is shown and the row stays
                            // unmarked.
                            if(JniFun.pushlogin()) {

                                TagSqlite dataBase = new TagSqlite(context);

                                SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
                                String[] columnsName = {"SevName"};
                                Cursor DBCursor = sqlDB.query("ConnIpMsg", columnsName, null, null, null, null, null);
                                int Counts = DBCursor.getCount();            //获取行数
                                if (Counts > 0) {
                                    DBCursor.moveToFirst();
                                    for (int i = 0; i < Counts; i++) {
                                        String sevStr = DBCursor.getString(DBCursor.getColumnIndex("SevName"));
                                        m_Tags.add(sevStr);
                                        DBCursor.moveToNext();
                                    }

                                    String servKey = item.ip_address.replace(".", "");
                                    m_Tags.add(servKey);
                                    ContentValues cv = new ContentValues();
                                    cv.put("SevName", servKey); //将数据按照相应名称放入到数值容器中
                                    sqlDB.insert("ConnIpMsg", null, cv); //执行表插入操作
                                }
                                else {
                                    String servKey = item.ip_address.replace(".", "");
                                    m_Tags.add(servKey);
                                    ContentValues cv = new ContentValues();
                                    cv.put("SevName", servKey); //将数据按照相应名称放入到数值容器中
                                    sqlDB.insert("ConnIpMsg", null, cv); //执行表插入操作
                                }

                                item.isCheck = true;
                                DBCursor.close();
                                sqlDB.close();

                                SetConnTags();                   //启动标签设置
                                mAdapter.notifyDataSetChanged();
                            }
                            else {
                               Toast.makeText(mContext, "无此权限", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
            }
        };

        new Thread()
        {
            @Override
            public void run() {
                // m_Tags is emptied before authentication so the handler's reload starts from
                // nothing.
                m_Tags.clear();
                ConnectFun connectFun = new ConnectFun(context);
                // pos indexes g_data.servList directly, which relies on list order matching
                // servList order as initContent built it.
                m_pushFlag = connectFun.UserAuthen(g_data.servList[pos]);
                Message message = new Message();
                message.what = MSG_FLAG;
                m_RunHandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Sends m_Tags to the push service asynchronously, and the result arrives in gotResult.
     */
    private void SetConnTags(){
        JPushInterface.setTags(mContext.getApplicationContext(), m_Tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                if(code != 0){
                    // On a nonzero result, only the valid tags from the returned set are kept, and
                    // the call repeats only when that dropped some: a failure on valid tags, such
                    // as no network, would fail again.
                    m_Tags = JPushInterface.filterValidTags(tags);
                    if(m_Tags.size() < tags.size()) SetConnTags();
                }
            }
        });
    }
}
