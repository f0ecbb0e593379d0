/*
 * Adapter for the saved-account dropdown. Each row is a plain TextView built in code, with no
 * layout resource, showing one AccountRecord's account text.
 */
package com.zalrinex.sdk.shell.app.login.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrinex.sdk.framework.db.AccountRecord;

import java.util.List;

/**
 * 历史账号下拉列表，每行显示一个账号
 */
public class AccountListAdapter extends BaseAdapter {

    private final Context context;
    private final List<AccountRecord> accounts;

    public AccountListAdapter(Context context, List<AccountRecord> accounts) {
        this.context = context;
        this.accounts = accounts;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the dropdown shows no rows instead of failing.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position is used as its id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        // Rows are styled only when first created. Recycled views keep that style and only get new
        // text.
        if (textView == null) {
            textView = new TextView(context);
            // Converts 10 dp of padding to pixels: at density 3.0 this gives 30 px on each side.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            textView.setPadding(padding, padding, padding, padding);
            textView.setTextColor(Color.parseColor("#4a4a4a"));
            // The size is in sp, which is TextView's default unit.
            textView.setTextSize(15);
        }
        textView.setText(accounts.get(position).getAccount());
        return textView;
    }
}
