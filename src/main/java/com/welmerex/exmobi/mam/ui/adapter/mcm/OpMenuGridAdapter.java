/*
 * Supplies the document operation grid from two parallel arrays of resource ids, labels in strs
 * and icons in imgs, matched by index and starting with nine entries. Callers reshape the menu by
 * removing entries by index or from the end, or by prepending three default entries, and every
 * change is applied to both arrays alike. showNum marks one position with a count badge. getView
 * shows that badge only when the count text is not "0".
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
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import org.apache.commons.lang.ArrayUtils;

import java.util.Arrays;

/**
 * 操作菜单的Adapter
 *
 */
public class OpMenuGridAdapter extends BaseAdapter {
    private static final String TAG = OpMenuGridAdapter.class.getSimpleName();
    protected Context mContext;
    /**
     * Position is the only link between a label and its icon, so any edit to this list must be
     * mirrored in imgs at the same index.
     */
    private int strs[] = { ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu000"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu01"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu02"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu00"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu0"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu1"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu2"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu3"), ResManager.getInstance().getResourcesIdentifier(
        "R.string.exmobi_mam_sdk_doc_op_menu4") };
    private int imgs[] = { ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu000"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu01"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu02"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu00"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu0"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu1"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu2"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu3"), ResManager.getInstance().getResourcesIdentifier(
        "R.drawable.exmobi_mam_sdk_doc_op_menu4") };
    /**
     * Position that carries the badge. The initial value of -1 matches no cell, so no badge shows
     * until showNum is called.
     */
    int pos = -1;
    /**
     * Badge text. A value of "0" hides the badge even on the chosen position.
     */
    String taskNum = "0";

    public OpMenuGridAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return strs.length;
    }

    @Override
    public Object getItem(int position) {
        return imgs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each index refers to the arrays as left by the previous removal: with nine entries, passing
     * 1, 2 removes the original entries 1 and 3. An index outside the current range makes
     * ArrayUtils.remove throw IndexOutOfBoundsException. The grid is not notified.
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

    /**
     * Drops the last entry time times. A time of zero or less removes nothing. Asking for more
     * removals than there are entries ends with remove called at index -1, which throws
     * IndexOutOfBoundsException.
     */
    public void delLastEleByTime(int time) {
        for (int i = 0; i < time; i++) {
            strs = ArrayUtils.remove(strs, strs.length - 1);
            imgs = ArrayUtils.remove(imgs, imgs.length - 1);
        }
    }

    /**
     * Each insert goes to index 0, so adding menu2, then menu1, then menu0 leaves them at the top
     * in the order menu0, menu1, menu2, ahead of whatever remained. The same sequence is repeated
     * for imgs so the pairs line up.
     */
    public void addDefaultOrderEleToTop() {
        strs = add(strs, 0, ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_op_menu2"));
        strs = add(strs, 0, ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_op_menu1"));
        strs = add(strs, 0, ResManager.getInstance().getResourcesIdentifier("R.string.exmobi_mam_sdk_doc_op_menu0"));
        imgs = add(imgs, 0, ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu2"));
        imgs = add(imgs, 0, ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu1"));
        imgs = add(imgs, 0, ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_doc_op_menu0"));
    }

    /**
     * Returns a new array one longer, with element at pos and the later items shifted right. For
     * [a, b, c] with pos 1 and x, the copy starts as [a, b, c, c], the loop moves b into index 2,
     * and x lands at 1, giving [a, x, b, c]. pos must lie between 0 and array.length inclusive.
     * This parameter pos shadows the badge field of the same name.
     */
    private int[] add(int[] array, int pos, int element) {
        int num = array.length;
        int copy[] = Arrays.copyOf(array, array.length + 1);
        for (int i = num; i > pos; i--) {
            copy[i] = copy[i - 1];
        }
        copy[pos] = element;
        return copy;
    }

    /**
     * Stores the badge target and text and refreshes the grid at once, unlike the array edits
     * above.
     */
    public void showNum(int pos, String taskNum) {
        this.pos = pos;
        this.taskNum = taskNum;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Both branches inflate the same layout with a null root, so pad and phone cells are
            // built alike.
            if (!ActivityUtil.isPad(mContext)) {
                convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier(
                    "R.layout.exmobi_mam_sdk_item_opmenugrid"), null);
            } else {
                convertView = inflater.inflate(ResManager.getInstance().getResourcesIdentifier(
                    "R.layout.exmobi_mam_sdk_item_opmenugrid"), null);
            }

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

        // The badge visibility is set on every bind, because a recycled cell may still show the
        // badge of its previous position.
        if (pos == position) {
            if (taskNum.equals("0")) {
                vh.mobark_img_num.setVisibility(View.GONE);
            } else {
                vh.mobark_img_num.setVisibility(View.VISIBLE);
                vh.mobark_img_num.setText(taskNum + "");
            }
        } else {
            vh.mobark_img_num.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView mobark_op_logo;
        TextView mobark_op_name;
        TextView mobark_img_num;
    }
}
