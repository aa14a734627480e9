/*
 * Lists the users a document is shared with, showing each ShareUser's username beside a delete
 * button. Pressing delete removes that user from datas and refreshes the list at once. getDatas
 * returns that same list, so the caller reads back the remaining users after deletions.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.sdk.net.obj.ShareUser;

import java.util.ArrayList;

/**
 * 存放分享对象昵称的Adapter
 *
 */
public class ShareDetailAdapter extends BaseAdapter {
    private static final String TAG = ShareDetailAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<ShareUser> datas = new ArrayList<ShareUser>();

    public ShareDetailAdapter(Context c) {
        mContext = c;
    }

    /**
     * Replaces the current users. The argument must not be null, since addAll throws on null, and
     * no refresh is triggered here.
     */
    public void setDatas(ArrayList<ShareUser> data) {
        this.datas.clear();
        datas.addAll(data);
    }

    public ArrayList<ShareUser> getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier(
                "R.layout.exmobi_mam_sdk_item_mcmshare"), null);

            vh = new ViewHolder();
            vh.mobark_op_name = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_op_name"));
            vh.mobark_op_del_btn = convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_op_del_btn"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Captured as final so the click listener removes the user this row shows now.
        final ShareUser sd = datas.get(position);

        vh.mobark_op_name.setText(sd.getUsername());
        // The listener is replaced on every bind; otherwise a recycled row would delete the user
        // it showed before. ArrayList.remove(Object) removes the first element equal to sd.
        vh.mobark_op_del_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datas.remove(sd);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView mobark_op_name;
        View mobark_op_del_btn;
    }
}
