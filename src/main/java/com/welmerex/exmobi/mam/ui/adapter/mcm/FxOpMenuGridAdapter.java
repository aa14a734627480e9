/*
 * Supplies a grid of share operations from two parallel arrays: strs holds string resource ids for
 * labels and imgs holds drawable ids for icons, matched by index. The constructor drops the second
 * entry when the "im" module is not licensed, and clearEleByIndex can remove more. Every removal
 * shortens both arrays together so positions stay aligned. Each cell shows an icon and a label,
 * and the count badge is always hidden.
 */
package com.welmerex.exmobi.mam.ui.adapter.mcm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.menu.MenuUtil;
import org.apache.commons.lang.ArrayUtils;

/**
 * 分享--操作菜单Adapter
 *
 */
public class FxOpMenuGridAdapter extends BaseAdapter {
    private static final String TAG = FxOpMenuGridAdapter.class.getSimpleName();
    protected Context mContext;
    /**
     * Resource ids are resolved by name through ResManager when each instance is created. Each
     * index of strs pairs with the same index of imgs.
     */
    private int strs[] = { ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_fx_menu0"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_fx_menu1") };
    private int imgs[] = { ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_fx_menu0"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_fx_menu1") };

    public FxOpMenuGridAdapter(Context c) {
        mContext = c;
        checkPermit();
    }

    /**
     * Runs once from the constructor, so an unlicensed instance starts with one entry instead of
     * two.
     */
    private void checkPermit() {
        if (!MenuUtil.isLicenseModule(mContext, "im")) {
            strs = ArrayUtils.remove(strs, 1);
            imgs = ArrayUtils.remove(imgs, 1);
        }
    }

    @Override
    public int getCount() {
        return strs.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable resource id, boxed as an Integer.
        return imgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Removals are applied one at a time, so each index refers to the arrays as already shortened;
     * for example, passing 0, 0 removes the first two entries. An index outside the current range
     * makes ArrayUtils.remove throw IndexOutOfBoundsException. The grid is not notified.
     */
    public void clearEleByIndex(int... eleIndexs) {
        if (eleIndexs != null) {
            for (int i = 0; i < eleIndexs.length; i++) {
                int j = eleIndexs[i];
                strs = ArrayUtils.remove(strs, j);
                imgs = ArrayUtils.remove(imgs, j);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier(
                "R.layout.exmobi_mam_sdk_item_opmenugrid"), null);

            vh = new ViewHolder();
            vh.mobark_op_logo = (ImageView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_op_logo"));

            vh.mobark_op_name = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_op_name"));

            vh.mobark_img_num = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier(
                "R.id.exmobi_mam_sdk_img_num"));
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        vh.mobark_op_logo.setImageResource(imgs[position]);
        vh.mobark_op_name.setText(strs[position]);

        // This grid never shows a count, so the badge view is hidden on every bind.
        vh.mobark_img_num.setVisibility(View.GONE);
        return convertView;
    }

    public enum MODE {
        NORMAL, SHARE;
    }

    private static class ViewHolder {
        ImageView mobark_op_logo;
        TextView mobark_op_name;
        TextView mobark_img_num;
    }

}
