/*
 * Backs a grid of selectable modules grouped under headers, where each header is an app entry that
 * gives its title and the cell count for that header. Cells come from exmobiModules. The selection
 * is kept twice: original is a snapshot taken in setModules, and result is the live selection.
 * Tapping a cell adds it to result or takes it out, up to maxModuleNum. updateResult then writes
 * the difference between the two lists to ExmobiDB. Call setModules before the grid draws, so that
 * cells already chosen show as selected.
 */
package com.welmerex.exmobi.mam.ui.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvinex.MamWorkSpackComponent.stub.ResManager;
import com.welmerex.exmobi.mam.exmobi.ExmobiDB;
import com.welmerex.exmobi.mam.exmobi.Module;
import com.welmerex.exmobi.mam.sdk.connect.util.StringUtils;
import com.welmerex.exmobi.mam.sdk.model.Global;
import com.welmerex.exmobi.mam.sdk.model.OaSetInfo;
import com.welmerex.exmobi.mam.sdk.model.PersonInfo;
import com.welmerex.exmobi.mam.sdk.net.obj.AppDataInfo;
import com.welmerex.exmobi.mam.sdk.util.ActivityUtil;
import com.welmerex.exmobi.mam.sdk.util.Utils;

import java.util.ArrayList;
import java.util.Iterator;

public class ModuleSetAdapter implements StickyGridHeadersBaseAdapter{
    /**
     * The class implements the adapter interface directly instead of extending BaseAdapter, so it
     * keeps its own observers and notifyDataSetChanged sends changes to them.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private Context context;
    /**
     * Header entries in order; getCountForHeader and getHeaderView index this list by header
     * position.
     */
    private ArrayList<AppDataInfo> exmobiModuleApps = new ArrayList<AppDataInfo>();
    private ArrayList<Module> exmobiModules = new ArrayList<Module>();
    /**
     * Snapshot of the starting selection, and the baseline updateResult compares against.
     */
    private ArrayList<Module> original = new ArrayList<Module>();
    /**
     * Live selection; it shares Module references with original and exmobiModules.
     */
    private ArrayList<Module> result = new ArrayList<Module>();
    /**
     * The constructor always replaces this default.
     */
    private int maxModuleNum = 8 ;
    private static final int TXT_LENGTH = 6;
    
    public ModuleSetAdapter(Context context ,int maxNum) {
        this.context = context;
        this.maxModuleNum = maxNum;
    }
    
    /**
     * Appends rather than replaces, so a second call adds the same modules again to both lists;
     * null is ignored.
     */
    public void setModules(ArrayList<Module> module){
        if(module!=null){
            original.addAll(module);
            result.addAll(module);
        }
    }
    
    public void addAppsData(ArrayList<AppDataInfo> apps){
        exmobiModuleApps.clear();
        exmobiModuleApps.addAll(apps);
    }
    
    /**
     * Returns the live list, not a copy, so changes made by callers show in the grid.
     */
    public ArrayList<Module> getData(){
        return exmobiModules;
    }
    
    /**
     * Adds without notifying observers; callers must call notifyDataSetChanged for the grid to
     * redraw.
     */
    public void addModules(ArrayList<Module> ms){
        exmobiModules.addAll(ms);
    }

    @Override
    public boolean areAllItemsEnabled(){
        return false ;
    }
    
    /**
     * Every item reports disabled; taps are handled by the click listener that getView attaches to
     * each cell.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged(){
        mDataSetObservable.notifyChanged();
    }
    @Override
    public int getCount() {
        return exmobiModules.size();
    }

    @Override
    public Object getItem(int position) {
        return exmobiModules.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every id is 0, which matches hasStableIds returning false.
        return 0;
    }
    
    @Override
    public boolean hasStableIds() {
        return false;
    }
    /**
     * Inflates a new view on every call and ignores convertView, so each cell's listener captures
     * only its own module and position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_moduel_normal"), null);
        final TextView title = (TextView) view.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_title"));
        final Module module = exmobiModules.get(position);
        String modulename = module.getModulename();
        String appid = module.getAppid();
        // Shows the cell as selected when result holds a module with the same name, appid and app
        // type, and sets that module's selected flag so the first tap will deselect it.
        if(result!=null){
            Iterator<Module> it = result.iterator();
            while (it.hasNext()) {
                Module m = it.next();
                if(m.getModulename().equals(modulename)&&m.getAppid().equals(appid)&&m.getAppType().equals(module.getAppType())){
                   refreshView(title,module);
                   break;
                }
            }
        }
        if(StringUtils.isNotEmpty(modulename)){
            try {
                // If Utils.subTextString throws, the fallback keeps the first TXT_LENGTH
                // characters, so an 8-character name is shown as its first 6.
                String subTextString = Utils.subTextString(modulename, TXT_LENGTH);
                title.setText(subTextString);
            } catch (Exception e) {
               if(modulename.length()>TXT_LENGTH){
                   title.setText(modulename.substring(0,TXT_LENGTH));
               }else {
                  title.setText(modulename);
            } 
        }
        }
        
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The module's own flag, set here or by refreshView, decides which branch runs.
                // Deselecting restores the normal background and colour and removes the matching
                // entry from result.
                if(module.isSelected()){
                    title.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_gz"));
                    title.setTextColor(context.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_footer_font_color")));
                    module.setSelected(false);
                    reduceResult(module);
                }else{
                    // Only new selections are capped: with maxModuleNum 8 and 8 modules already in
                    // result, a ninth tap shows the toast and leaves everything as it was.
                    // setModules itself does not enforce the cap.
                    if(result.size()>=maxModuleNum){
                        Toast.makeText(context, "您已经选择好了"+maxModuleNum+"个关注，不能继续选择.", Toast.LENGTH_SHORT).show();
                    }else{
                        title.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_gz_on"));
                        title.setTextColor(context.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_font_color_module_title")));
                        module.setSelected(true);
                        // Records the grid position, as a string, on the module being selected.
                        module.setmIndex(String.valueOf(position));
                        addResult(module);
                    }
                }
            }
        });
        return view;
    }

    /**
     * Uses the same styling as the select branch of the click listener, without touching result or
     * mIndex.
     */
    private void refreshView(TextView title,Module module){
        title.setBackgroundResource(ResManager.getInstance().getResourcesIdentifier("R.drawable.exmobi_mam_sdk_work_gz_on"));
        title.setTextColor(context.getResources().getColor(ResManager.getInstance().getResourcesIdentifier("R.color.exmobi_mam_sdk_font_color_module_title")));
        module.setSelected(true);
    }
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        // Returns false even when there are no modules.
        return false;
    }

    @Override
    public int getCountForHeader(int header) {
        // Assumes header is within range of exmobiModuleApps; the grid gets that range from
        // getNumHeaders.
        return exmobiModuleApps.get(header).getModluesCount();
    }

    @Override
    public int getNumHeaders() {
        return exmobiModuleApps.size();
    }

    @Override
    public View getHeaderView(final int position, View convertView, ViewGroup parent) {
        // Unlike the cells, headers reuse convertView, and every header is given the same fixed
        // size.
        if(convertView==null){
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(ResManager.getInstance().getResourcesIdentifier("R.layout.exmobi_mam_sdk_item_moduel_group"), null);
        }
        // 30 dp converted to pixels, used with a fixed width of 400 px.
        int h = ActivityUtil.dip2px(context, 30.0F);
        android.view.ViewGroup.LayoutParams layoutParams = new android.view.ViewGroup.LayoutParams(400,h);
        convertView.setLayoutParams(layoutParams);
        TextView titleView = (TextView) convertView.findViewById(ResManager.getInstance().getResourcesIdentifier("R.id.exmobi_mam_sdk_title"));
        AppDataInfo appDataInfo = exmobiModuleApps.get(position);
        titleView.setText(appDataInfo.name_);
        return convertView;
    }

    /**
     * Matches on name, appid and app type, and removes just the first match. With no
     * match, temp stays null and nothing is removed.
     */
    private void reduceResult(Module m){
        Module temp = null;
        Iterator<Module> it = result.iterator();
        while (it.hasNext()) {
             Module next = it.next();
            if(next.getModulename().equals(m.getModulename())&&next.getAppid().equals(m.getAppid())
                    &&next.getAppType().equals(m.getAppType())){
                temp = next;
                break;
            }
         }
        result.remove(temp);
        
     }
     
     /**
      * Adds only when no module with the same name, appid and app type is already in result, so
      * result holds no duplicates of that key.
      */
     private void addResult(Module m){
         boolean isExist = false;
         Iterator<Module> it = result.iterator();
         while (it.hasNext()) {
              Module next = it.next();
             if(next.getModulename().equals(m.getModulename())
                     &&next.getAppid().equals(m.getAppid())
                     &&next.getAppType().equals(m.getAppType())){
                isExist = true;
                 break;
             }
          }
         if(!isExist){
             result.add(m);
         }
     }
     
     /**
      * Writes the selection difference for the current account and ecid: modules in result but not
      * in original are inserted, and modules in original but not in result are deleted. Membership
      * here uses Module.equals, not the name, appid and type match used when tapping. original is
      * not refreshed afterwards.
      */
     public void updateResult(){
         Iterator<Module> it = result.iterator();
         
         while (it.hasNext()) {
             Module next = it.next();
            if(!original.contains(next)){
                PersonInfo personInfo = Global.getInstance().getPersonInfo();
                OaSetInfo settinfo = Global.getInstance().getSettinfo();
                // The account and ecid are read from Global again for each module inserted.
                ExmobiDB.getInstance().insertModule(personInfo.getAccount(),settinfo.getEcid(),next);
            }
         }
         
         Iterator<Module> it2 = original.iterator();
         while (it2.hasNext()) {
             Module next = it2.next();
             if(!result.contains(next)){
                 PersonInfo personInfo = Global.getInstance().getPersonInfo();
                 OaSetInfo settinfo = Global.getInstance().getSettinfo();
                 ExmobiDB.getInstance().deleteModule(personInfo.getAccount(),settinfo.getEcid(),next);
             }
         }
     }
}
