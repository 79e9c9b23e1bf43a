/*
 * Binds a list of ApplicationInfoToShow entries to rows of row_app_layout, each showing the app's
 * name, its icon and a checked or empty box image chosen by isSelected. Row views are recycled: a
 * holder with the three child views is stored in the view's tag, so findViewById runs only when a
 * row is first inflated. The list passed in is handed to the ArrayAdapter superclass and also kept
 * in appsList, which getCount, getItem and getView read directly.
 */
package com.sydatro.flashlight.flashoncalls.flashlightnotification.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sydatro.flashlight.flashoncalls.flashlightnotification.R;
import com.sydatro.flashlight.flashoncalls.flashlightnotification.datamodel.ApplicationInfoToShow;

import java.util.ArrayList;

public class ApplicationAdapter extends ArrayAdapter<ApplicationInfoToShow> {

    Context context;
    ArrayList<ApplicationInfoToShow> appsList = null;
    PackageManager packageManager;

    public ApplicationAdapter(Context context, int resource, ArrayList<ApplicationInfoToShow> appList) {
        super(context, resource, appList);
        appsList = appList;
        this.context = context;
        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is not asked for any position in that case.
        return (null != appsList) ? appsList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when the list changes.
        return position;
    }

    @Override
    public ApplicationInfoToShow getItem(int position) {
        return (null != appsList) ? appsList.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        appsInfo holder;
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent the root element's layout params from the XML are not applied.
            convertView = layoutInflater.inflate(R.layout.row_app_layout, null);

            holder = new appsInfo();
            holder.appsName =  convertView.findViewById(R.id.row_app_layout_tv_name);
            holder.appsIcon =  convertView.findViewById(R.id.row_app_layout_iv_icon);
            holder.checkBox =  convertView.findViewById(R.id.row_app_layout_iv_cb);

            convertView.setTag(holder);
        } else {
            // Safe to cast because every freshly inflated row gets its holder as tag above.
            holder = (appsInfo) convertView.getTag();
        }

        // Reads the list directly without the null check used in getItem; getCount returning 0 for
        // a null list keeps this from being reached.
        ApplicationInfoToShow applicationInfoToShow = appsList.get(position);
        holder.appsName.setText(applicationInfoToShow.getName());
        holder.appsIcon.setImageDrawable(applicationInfoToShow.getIcon());

        if(applicationInfoToShow.isSelected()) {

            holder.checkBox.setImageResource(R.drawable.ic_check_box_white_24dp);
        } else {
            holder.checkBox.setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
        }
        // The box image was just replaced, so the multiply tint is applied again on every bind.
        holder.checkBox.getDrawable().setColorFilter(ContextCompat.getColor(context, R.color.lollipop_light_icon_2), PorterDuff.Mode.MULTIPLY);

        return convertView;
    }

    /**
     * Caches a row's child views so recycled rows skip the lookups.
     */
    private static class appsInfo {

        TextView appsName;
        ImageView appsIcon;
        ImageView checkBox;

    }
}
