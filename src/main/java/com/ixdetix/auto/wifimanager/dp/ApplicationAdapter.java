/*
 * Binds installed apps to list rows that show a label, package name and icon, and lets each row
 * toggle whether that app is selected in Dbhelper's ON or OFF table. The fromon flag picks the
 * table. A row's check mark follows that table's "on" state, and the deselect area appears when
 * the app is marked "on" in the other table; tapping the deselect area only shows a warning toast.
 * AppsFilter narrows the rows by label text: it reads originalList and swaps appsList, which
 * getCount, getItem and getView all use.
 */
package com.ixdetix.auto.wifimanager.dp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdesekamdem.library.mdtoast.MDToast;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfo> {

    private AppsFilter filter;
    /**
     * Rows currently shown; starts as the same list object as originalList and is replaced by
     * filter results.
     */
    private List<ApplicationInfo> appsList;
    /**
     * Full unfiltered list; it is the caller's list object, so entries the activity adds later are
     * also searched by the filter.
     */
    private List<ApplicationInfo> originalList;
    private AppListActivity activity;
    private PackageManager packageManager;
    /**
     * Reassigned on every getView call; the row click listeners read this field when tapped rather
     * than keeping their own instance.
     */
    Dbhelper db;

    boolean fromon = false;
    /**
     * fromon true routes all checks and writes to the ON table methods (CheckExist, addDataItem,
     * UpdateDATAItem); false routes them to the _OFF methods.
     */
    public ApplicationAdapter(AppListActivity context, int textViewResourceId, List<ApplicationInfo> appsList, boolean fromon) {
        super(context, textViewResourceId, appsList);
        this.activity = context;
        this.appsList = appsList;
        originalList = appsList;
        this.fromon = fromon;
        packageManager = context.getPackageManager();
    }


    @Override
    public int getCount() {
        // Reads appsList so that filtering changes what the ListView sees; the superclass keeps
        // its own reference to the list passed to super.
        return appsList.size();
    }

    @Override
    public ApplicationInfo getItem(int position) {
        return appsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Index of the first element equal to this item in appsList; with no duplicates this
        // equals position.
        return appsList.indexOf(getItem(position));
    }

    @Override
    public Filter getFilter() {
        // Created on first use and then reused, so every caller shares one filter.
        if (filter == null) {
            filter = new AppsFilter();
        }

        return filter;
    }

    private class ViewHolder {
        private ImageView donecheckbtn_dialog;
        private ImageView icon;
        private TextView appName;
        private TextView appPackage;
        private RelativeLayout on_All_rel;
        private RelativeLayout deselect_rel;

        public ViewHolder(View v) {
            this.donecheckbtn_dialog = v.findViewById(R.id.donecheckbtn_dialog);
            this.icon = v.findViewById(R.id.icon);
            this.appName = v.findViewById(R.id.name);
            this.appPackage = v.findViewById(R.id.app_package);
            this.on_All_rel = v.findViewById(R.id.on_All_rel);
            this.deselect_rel = v.findViewById(R.id.deselect_rel);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        // View recycling: a new row is inflated and its ViewHolder stored as the tag, while a
        // recycled row reuses its holder. Every visibility below is therefore set for both states,
        // so no stale value from an earlier row can remain.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_listview, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.appName.setText(getItem(position).loadLabel(packageManager));
        holder.appPackage.setText(getItem(position).packageName);
        holder.icon.setImageDrawable(getItem(position).loadIcon(packageManager));





        // ON mode: the check mark shows when the ON table has an "on" row for the package, and the
        // deselect area shows when the OFF table also marks it "on".
        if (fromon){
            db = new Dbhelper(activity);

            Boolean CheckApp = db.CheckExist(appsList.get(position).packageName, "on");
            if (CheckApp){
                holder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.donecheckbtn_dialog.setVisibility(View.GONE);
            }

            Boolean CheckApp_OFF = db.CheckExist_in_OFF(appsList.get(position).packageName);
            if (CheckApp_OFF){
                holder.deselect_rel.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.deselect_rel.setVisibility(View.GONE);
            }

        }
        else
        {
            // OFF mode mirrors this: CheckExist_OFF with "on" drives the check mark, and
            // CheckExist_in_on drives the deselect area.
            db = new Dbhelper(activity);

            Boolean CheckApp = db.CheckExist_OFF(appsList.get(position).packageName, "on");
            if (CheckApp){
                holder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.donecheckbtn_dialog.setVisibility(View.GONE);
            }


            Boolean CheckApp_ON = db.CheckExist_in_on(appsList.get(position).packageName);
            if (CheckApp_ON){
                holder.deselect_rel.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.deselect_rel.setVisibility(View.GONE);
            }

        }


        holder.deselect_rel.setTag(position);
        // Only warns that the app is already chosen for the other task; no data changes.
        holder.deselect_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromon){
                    MDToast.makeText(activity, "This App is already selected for wifi OFF Task", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
                else
                {
                    MDToast.makeText(activity, "This App is already selected for wifi ON Task", MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            }
        });


        // The tag is reset on each bind, so the listener reads the row's current position at tap
        // time even after the view is recycled.
        holder.on_All_rel.setTag(position);

        // Captured so the click can flip the check mark directly without waiting for a rebind.
        final ViewHolder finalHolder = holder;
        holder.on_All_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int position = (int) v.getTag();

                // A row in "on" state is updated to "off"; otherwise a new "on" row is inserted.
                // Tapping a new app inserts (pkg, "on"), and a second tap updates it to "off". A
                // third tap inserts another (pkg, "on") row because only "on" is looked for, so a
                // package can end up with several rows.
                if (fromon){
                    Boolean CheckApp = db.CheckExist(appsList.get(position).packageName, "on");
                    if (CheckApp){
                        db.UpdateDATAItem( appsList.get(position).packageName, "off");
                        finalHolder.donecheckbtn_dialog.setVisibility(View.GONE);
                    }
                    else
                    {
                        db.addDataItem( appsList.get(position).packageName, "on");
                        finalHolder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    Boolean CheckApp = db.CheckExist_OFF(appsList.get(position).packageName, "on");
                    if (CheckApp){
                        db.UpdateDATAItem_OFF( appsList.get(position).packageName, "off");
                        finalHolder.donecheckbtn_dialog.setVisibility(View.GONE);
                    }
                    else
                    {
                        db.addDataItem_OFF( appsList.get(position).packageName, "on");
                        finalHolder.donecheckbtn_dialog.setVisibility(View.VISIBLE);
                    }

                }

            }
        });

        return convertView;
    }

    private class AppsFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // A null or empty constraint restores the full list.
            if (constraint != null && constraint.length() > 0) {
                ArrayList<ApplicationInfo> tempList=new ArrayList<ApplicationInfo>();

                // match app labels case-insensitively
                for (int i=0; i< originalList.size(); i++) {
                    // Both the label and the constraint are upper-cased before matching, so "cam"
                    // matches "Camera".
                    if (originalList.get(i).loadLabel(packageManager).toString().toUpperCase().contains(constraint.toString().toUpperCase())){
                        tempList.add(originalList.get(i));
                    }
                }

                filterResults.count = tempList.size();
                filterResults.values = tempList;
            } else {
                filterResults.count = originalList.size();
                filterResults.values = originalList;
            }

            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the reference instead of changing the list, so originalList stays intact
            // for later filters.
            appsList = (ArrayList<ApplicationInfo>) results.values;
            notifyDataSetChanged();
        }
    }
}
