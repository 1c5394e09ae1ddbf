/*
 * Callback for list rows: button clicks with an operation and entity, item clicks, long presses
 * and sub-view clicks.
 */
package com.ku6.duanku.ui.fragment;

import android.view.View;

public interface UploadOnClickListener {
    public void onClick(View v, String operation, Object entity);

    public void onItemClick(View v, int pos);

    public void onItemLongClick(View v, int pos, Object entity);

    public void onItemSubViewClick(View v, int pos);
}
