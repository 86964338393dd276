/*
 * Adapts a server list in which each row is a HorizontalScrollView that slides open to reveal a
 * delete arrow. One touch listener per row tells a tap, a slide and a long press apart by pixel
 * distance and elapsed time. A tap highlights the row and stores its index in g_Data.ipItemId, a
 * press held for LONG_CLICK_KEEP_TIME opens a DelDialog, and movement cancels the press. The
 * delete arrow removes the server from native storage, its LastVideoMsg rows and its push tag,
 * then drops the row and shifts the selected index. g_Data.ifOpened, shared across all rows,
 * records whether a slider was left open.
 */
package com.norbenor.gsdmonitor;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class QQAdapter extends BaseAdapter {
    /**
     * Milliseconds, used both as the long-press delay and as the upper limit for a tap.
     */
    int LONG_CLICK_KEEP_TIME = 1000;     //长按监听存活时间
    /**
     * Starts in dp and is converted to px in the constructor; at density 2.0 it becomes 5*2+0.5 =
     * 10.5 px.
     */
    float m_MoveBounds = 5.0f;           //移动判断上下限
    int m_StandardWidth;                 //标准宽度
    /**
     * One seventh of the standard width; for example, 700 px gives 100.
     */
    int m_ImageWidth;                    //滑出区域宽度
    int m_TitleHeight;                   //标题栏高度
    int m_TopSet;                        //间距高度
    long m_DownTime;
    long m_UpTime;
    Context m_Context;
    ListView m_List;
    Handler m_Handler;
    /**
     * Holds one pending long-press Runnable per position, sized to the list length at construction
     * and indexed by position.
     */
    Runnable [] m_AllRunTime;
    /**
     * The position whose long press is pending, or -1 when none is.
     */
    int m_RunnableID;
    /**
     * The y position passed to DelDialog.Show, recomputed on every down event.
     */
    int m_ShowY;

    Vibrator m_Vibrator;

    Point m_DownPoint;
    Point m_UpPoint;
    ArrayList<DeviceMsg> m_ListInfo;   //保存列表信息

    data g_Data;

    /**
     * Static and separate from PushDeviceClass.m_Tags, and rebuilt by DelServTag before each send.
     */
    static Set<String> m_Tags = new HashSet<String>();  //保存标签

    /**
     * The context must be an Activity, because the constructor reaches the application object
     * through it.
     */
    public QQAdapter(Context context, ArrayList<DeviceMsg> list_info, ListView lv, int standardWidth) {
        m_Context = context;
        m_StandardWidth = standardWidth;
        m_ImageWidth = m_StandardWidth / 7;
        m_List = lv;
        m_ListInfo = list_info;

        m_DownPoint = new Point();
        m_UpPoint = new Point();
        m_Handler = new Handler();
        g_Data = (data) ((Activity) m_Context).getApplication();

        m_MoveBounds = m_MoveBounds * (m_Context.getResources().getDisplayMetrics().density) + 0.5f;
        // The title height is 50 dp in px, truncated; at density 3.0, 150.5 gives 150.
        m_TitleHeight = (int) (50 * (m_Context.getResources().getDisplayMetrics().density) + 0.5f);
        m_TopSet = (int) (9 * (m_Context.getResources().getDisplayMetrics().density) + 0.5f);
        m_Vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        m_AllRunTime = new Runnable[m_ListInfo.size()];
        m_RunnableID = -1;
    }

    @Override
    public int getCount() {
        return m_ListInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are reached through m_ListInfo and position only, so getItem and getItemId carry no
        // data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is never reused, so each call
        // builds new listeners and overwrites m_AllRunTime[position].
        convertView = LayoutInflater.from(m_Context).inflate(R.layout.device_x, null);

        final int itemId = position;
        //findview
        final RelativeLayout frontView = (RelativeLayout) convertView.findViewById(R.id.format_layout);
        RunTextView nameView = (RunTextView) convertView.findViewById(R.id.another_name);
        RunTextView ipView = (RunTextView) convertView.findViewById(R.id.work_ip);
        final ImageView delView = (ImageView) convertView.findViewById(R.id.del_arrow);
        final HorizontalScrollView moveView = (HorizontalScrollView) convertView.findViewById(R.id.move_item);
        RelativeLayout afterView = (RelativeLayout) convertView.findViewById(R.id.after_layout);
        //set layout
        PlaybackWindow.SetViewSize(frontView, m_StandardWidth, -1);
        PlaybackWindow.SetViewSize(afterView, m_ImageWidth, -1);

        //set text
        nameView.setText(m_ListInfo.get(position).work_name);
        ipView.setText(m_ListInfo.get(position).ip_address);

        //set listener
        m_AllRunTime[itemId] = new Runnable() {

            @Override
            public void run() {
                //判断滑块位置
                if (moveView.getScrollX() < m_ImageWidth * 3 / 4) {
                    m_Vibrator.vibrate(50);     // 震动50ms

                    DelDialog delDlg = new DelDialog(m_Context, m_ImageWidth, m_StandardWidth, m_List);
                    delDlg.Show(m_List, itemId, m_ShowY);
                }
            }
        };
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        //初始化起点与时间
                        m_DownPoint.x = (int) event.getRawX();
                        m_DownPoint.y = (int) event.getRawY();
                        // Subtracting the touch's y inside the view from its screen y gives the
                        // row's top on screen; the title height is then removed and the 9 dp
                        // spacing added.
                        m_ShowY = (int) (m_DownPoint.y - event.getY() - m_TitleHeight + m_TopSet);
                        m_DownTime = System.currentTimeMillis();

                        //设置长按监听
                        m_RunnableID = itemId;
                        // The press runs unless a tap release or a move beyond m_MoveBounds
                        // removes it first.
                        m_Handler.postDelayed(m_AllRunTime[itemId], LONG_CLICK_KEEP_TIME);

                        //判断是否有其他滑块处于打开状态
                        if (g_Data.ifOpened == true) {
                            //将所有可见项的滑块复位
                            for (int i = m_List.getFirstVisiblePosition(); i <= m_List.getLastVisiblePosition(); i++) {
                                RelativeLayout tmpItem = (RelativeLayout) m_List.getChildAt(i - m_List.getFirstVisiblePosition());
                                HorizontalScrollView moveScroll = (HorizontalScrollView) tmpItem.findViewById(R.id.move_item);
                                moveScroll.smoothScrollTo(0, 0);
                            }
                            g_Data.ifOpened = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        //初始化终点与时间
                        m_UpPoint.x = (int) event.getRawX();
                        m_UpPoint.y = (int) event.getRawY();
                        m_UpTime = System.currentTimeMillis();

                        //判断滑块位置
                        if (moveView.getScrollX() < m_ImageWidth * 3 / 4) {

                            moveView.smoothScrollTo(0, 0);
                            g_Data.ifOpened = false;
                        } else {
                            moveView.smoothScrollTo(m_ImageWidth, 0);
                            g_Data.ifOpened = true;
                        }

                        //如果是点击事件
                        if (Math.abs(m_UpPoint.x - m_DownPoint.x) < m_MoveBounds
                                && Math.abs(m_UpPoint.y - m_DownPoint.y) < m_MoveBounds
                                && (m_UpTime - m_DownTime) < LONG_CLICK_KEEP_TIME) {
                            //重置所有可见项背景
                            for (int i = m_List.getFirstVisiblePosition(); i <= m_List.getLastVisiblePosition(); i++) {
                                RelativeLayout tmpItem = (RelativeLayout) m_List.getChildAt(i - m_List.getFirstVisiblePosition());
                                RelativeLayout backgroundLayout = (RelativeLayout) tmpItem.findViewById(R.id.format_layout);
                                backgroundLayout.setBackgroundColor(g_Data.COLOR_ORI);
                            }

                            frontView.setBackgroundColor(g_Data.COLOR_LINE_GREY);
                            // The tapped position becomes the shared selection.
                            g_Data.ipItemId = itemId;

                            // Cancels the pending long press, so a tap never also opens the
                            // dialog.
                            m_Handler.removeCallbacks(m_AllRunTime[itemId]);
                            m_RunnableID = -1;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        Point tmpPoint = new Point();
                        tmpPoint.x = (int) event.getRawX();
                        tmpPoint.y = (int) event.getRawY();
                        //上下左右移动则停止监听长按事件
                        if (Math.abs(tmpPoint.x - m_DownPoint.x) > m_MoveBounds
                                || Math.abs(tmpPoint.y - m_DownPoint.y) > m_MoveBounds) {
                            m_Handler.removeCallbacks(m_AllRunTime[itemId]);
                            m_RunnableID = -1;
                            if (g_Data.delWindow != null && g_Data.delWindow.isShowing() == true) {
                                g_Data.delWindow.dismiss();
                            }
                        }
                        break;
                }
                // Returning false leaves the event to the HorizontalScrollView, which keeps
                // scrolling working.
                return false;
            }
        });
        delView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View item) {
                // The server's name and IP are read from servList[itemId] by the deletion steps,
                // all of which run before delServer.
                JniFun.quitServer(g_Data.servList[itemId]);

                //删除数据库视频节点中的值
                ChannelSqlite dataBase = new ChannelSqlite(m_Context);
                SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
                String whereClause = "ServerName = ?";
                String[] whereArg = {JniFun.getServName(g_Data.servList[itemId])};
                sqlDB.delete("LastVideoMsg", whereClause, whereArg);
                sqlDB.close();

                DelServTag(itemId);

                JniFun.delServer(g_Data.servList[itemId]);    //删除服务器内部存储

                g_Data.enterCount = 0;

                //调整当前选中项索引
                if (g_Data.ipItemId >= getCount() - 1) {
                    g_Data.ipItemId = getCount() - 2;
                } else if (g_Data.ipItemId > itemId) {
                    g_Data.ipItemId--;
                }

                m_ListInfo.remove(itemId);

                notifyDataSetChanged();

                // After the reset above, enterCount ends at 1.
                g_Data.enterCount++;

                JniFun.getServNum(g_Data.servList);
            }
        });

        return convertView;
    }

    // Removes the server's push tag and registers the remaining ones.
    void DelServTag(int itemId) {
        TagSqlite dataBase = new TagSqlite(m_Context);                         //删除对应标签值

        SQLiteDatabase sqlDB = dataBase.getWritableDatabase();
        String[] columnsName = {"SevName"};
        Cursor DBCursor = sqlDB.query("ConnIpMsg", columnsName, null, null, null, null, null);
        int Counts = DBCursor.getCount();            //获取行数
        m_Tags.clear();
        if (Counts > 0) {
            Log.e("", "---------------> " + Counts);
            DBCursor.moveToFirst();
            for (int i = 0; i < Counts; i++) {
                String sevStr = DBCursor.getString(DBCursor.getColumnIndex("SevName"));

                // The key uses the same dots-removed IP form that PushDeviceClass stores.
                String servKey = JniFun.getServIP(g_Data.servList[itemId]).replace(".", "");
                Log.e("", "---------------qq> " + servKey);
                Log.e("", "---------------ww> " + JniFun.getServIP(g_Data.servList[itemId]));
                if (sevStr.equals(servKey)) {
                    sqlDB.delete("ConnIpMsg", "SevName = ?", new String[]{sevStr});
                } else {
                    m_Tags.add(sevStr);
                }
                DBCursor.moveToNext();
            }
        }
        DBCursor.close();
        sqlDB.close();
        SetConnTags();                   //启动标签设置
    }

    /**
     * Sends m_Tags to the push service asynchronously, and the result arrives in gotResult.
     */
    private void SetConnTags(){
        JPushInterface.setTags(m_Context.getApplicationContext(), m_Tags, new TagAliasCallback() {
            @Override
            public void gotResult(int code, String alias, Set<String> tags) {
                // Repeats only when invalid tags were dropped: a failure on valid tags, such as no
                // network, would fail again.
                if(code != 0){
                    m_Tags = JPushInterface.filterValidTags(tags);
                    if(m_Tags.size() < tags.size()) SetConnTags();
                }
            }
        });
    }
}
