package com.galriria.common.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriria.common.utils.LogUtil;
import com.galriria.common.utils.StringUtil;

import im.wecall.phone.R;

import java.util.List;

public class MenuDialog extends Dialog {
    private List<String> mDataList;
    private LayoutInflater mLayoutInflater;
    private String title;
    private ListView listView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public MenuDialog(Activity activity, List<String> menuList, String title) {
        super(activity, R.style.diyDialog);
        mDataList = menuList;
        mLayoutInflater = LayoutInflater.from(activity);
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.writeLog("onCreate");
        setContentView(R.layout.dialog_menu);
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        if (StringUtil.isNotEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        listView = (ListView) findViewById(R.id.listview_dialog_menu);
        listView.setAdapter(new DialogMenuAdapter());
        // Reads the listener only here, so setOnItemClickListener must be called before the dialog
        // is first created for taps to be handled.
        listView.setOnItemClickListener(onItemClickListener);
        // Any touch on the area around the menu dismisses the dialog.
        findViewById(R.id.linear_outside).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.writeLog("touch outside ");
                dismiss();
                // Returning false leaves the event unconsumed, so it still goes on to the view's
                // normal handling.
                return false;
            }
        });
    }

    /**
     * Call before show(); onCreate reads the field only once.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private class DialogMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per string, in list order. The list is used directly, not copied.
            return mDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a bare TextView inflated from dialog_menu_item.
            TextView tv = (TextView) mLayoutInflater.inflate(R.layout.dialog_menu_item, null);
            tv.setText(mDataList.get(position));
            return tv;
        }
    }
}
