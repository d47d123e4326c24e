/*
 * Shows a fixed five-row settings list and writes the user's choices back to the shared
 * SettingManager singleton. The adapter maps each row position to a type constant. Both getView
 * and onItemClick switch on that type, so the row binders and the click handler stay keyed to the
 * same constants. Switch rows toggle the row's SwitchCompat and store its new checked state. The
 * country row opens a single-choice dialog whose listeners share a one-element selection array,
 * and the download-path row opens a folder picker.
 */
package com.melnovio.videomax;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melnovio.browser.common.SettingManager;
import com.melnovio.download.DownloadConfigure;
import com.melnovio.statistics.StatisticsManager;

import unnamed.CountryCancelListener;
import unnamed.CountryConfirmListener;
import unnamed.CountryChoiceListener;

public class SettingActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SettingActivity";

    /**
     * Row type constants returned by getItemViewType. They start at 1, so the default 0 for an
     * unknown position matches no case in either switch.
     */
    private static final int TYPE_COUNTRY = 1;
    private static final int TYPE_AGE_GATE = 2;
    private static final int TYPE_DOWNLOAD_PATH = 3;
    private static final int TYPE_AUTO_RESUME = 4;
    private static final int TYPE_NOTIFICATION = 5;

	/**
	 * Holds the three child views of one inflated row. It is stored as the row view's tag, so
	 * onItemClick can reach the switch of the exact row that was tapped.
	 */
	public static class ViewHolder {
		public TextView titleView;
		public TextView summaryView;
		public SwitchCompat switcher;

		private ViewHolder() {}
	}

    private ListView settingList;
    private SettingAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


		// Installing the toolbar first is what gives getSupportActionBar a bar to configure below.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        // 设置ActionBar
        ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        // Taps on this up arrow arrive in onOptionsItemSelected as android.R.id.home, which
        // finishes the activity.
        actionBar.setDisplayHomeAsUpEnabled(true);
        settingList = (ListView) findViewById(R.id.setting_list);
        actionBar.setTitle(R.string.action_settings);
        settingList.setOnItemClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Building a new adapter on every resume, rather than once in onCreate, makes each row
        // re-read SettingManager whenever the screen comes back, for example on return from
        // SelectFolderActivity.
        adapter = new SettingAdapter();
        settingList.setAdapter(adapter);
        // Paired with the onPause call below, so statistics see each visible period of this
        // screen.
        StatisticsManager.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatisticsManager.getInstance().onPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }

        return ret;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This is the ViewHolder attached in getView, so the switch toggled below belongs to the
        // clicked row.
        ViewHolder tag = (ViewHolder) view.getTag();

        // Dispatches on the row type rather than the raw position, so reordering rows only
        // requires a change to getItemViewType.
        switch (adapter.getItemViewType(position)) {
        case TYPE_DOWNLOAD_PATH:
            Intent intent = new Intent(this, SelectFolderActivity.class);
            // The picker receives the current download base path under the "basePath" key.
            intent.putExtra("basePath", DownloadConfigure.getDownloadBasePath(this));
            startActivity(intent);
            adapter.notifyDataSetChanged();
            break;
        case TYPE_AUTO_RESUME:
            // Toggling the widget first and then reading isChecked stores the new state. The
            // refresh that follows rebinds every row from SettingManager.
            tag.switcher.toggle();
            SettingManager.getInstance().setEnableAutoResumeDownload(tag.switcher.isChecked());
            adapter.notifyDataSetChanged();
            break;
        case TYPE_NOTIFICATION:
            tag.switcher.toggle();
            SettingManager.getInstance().setEnableNotification(tag.switcher.isChecked());
            adapter.notifyDataSetChanged();
            break;
        case TYPE_COUNTRY:
            // choose country code
            showCountryDialog(tag);
        	break;
        case TYPE_AGE_GATE:
            // Unlike the other switch rows, no adapter refresh follows here, so the row shows the
            // toggled widget state until the next rebind.
            tag.switcher.toggle();
            SettingManager.getInstance().setAgeGateEnable(tag.switcher.isChecked());
        	break;
        }
    }

    /**
     * Opens a single-choice list of country names with the stored code preselected. The name array
     * and the code array are read as parallel, so index i in one stands for index i in the other.
     * An empty stored code preselects the last entry, and a non-empty code not found in the array
     * leaves index 0. For example, a stored code equal to countryCodes[3] preselects row 3.
     */
    private void showCountryDialog(final ViewHolder tag) {
        int selection = 0;
        final String country = SettingManager.getInstance().getCountryCode();

        String[] countryCodes = getResources().getStringArray(R.array.country_code_array);
        if (!country.isEmpty()) {
            for (int i = 0; i < countryCodes.length; ++i) {
                if (country.equals(countryCodes[i])) {
                    selection = i;
                    break;
                }
            }
        } else {
            selection = countryCodes.length - 1;
        }

        // A one-element array lets the choice, confirm and cancel listeners read and update the
        // same index. The cancel listener also receives the original selection.
        final int[] selected = new int[] { selection };

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustomTheme);
        alertDialog.setTitle(getResources().getString(R.string.country_select_title))
                  .setSingleChoiceItems(R.array.country_array, selection, new CountryChoiceListener(this, selected))
                        .setPositiveButton(android.R.string.ok, new CountryConfirmListener(this, countryCodes, selected, tag))
                        .setNegativeButton(android.R.string.cancel, new CountryCancelListener(this, selected, selection));
        AlertDialog dialog = alertDialog.create();
        dialog.show();
    }


    /**
     * The summary shows the "auto" text when the stored code equals DEFAULT_COUNTRY_CODE, and the
     * "others" text when the code is empty. Otherwise it shows the country name at the matching
     * index.
     */
    private void bindCountryItem(ViewHolder holder) {
    	holder.titleView.setText(getResources().getString(R.string.country_select_title));
    	String country = SettingManager.getInstance().getCountryCode();
    	String[] countries = getResources().getStringArray(R.array.country_array);
        String[] countryCodes = getResources().getStringArray(R.array.country_code_array);
        if (country.equals(SettingManager.DEFAULT_COUNTRY_CODE)) {
            holder.summaryView.setText(getResources().getString(R.string.country_select_auto));
        } else if (country.isEmpty()){
        	holder.summaryView.setText(getResources().getString(R.string.country_select_others));
        } else {
            int i = 0;
            // Each array code is lowercased before the comparison, so only a lowercase stored code
            // can match. For example, an array entry "XY" matches a stored "xy" but not "XY". With
            // parallel arrays of equal length, a code that matches nothing leaves i at that
            // length, and the row shows "others".
            while(i < countryCodes.length && !countryCodes[i].toLowerCase().equals(country)) {
                i++;
            }
            if (i < countries.length) {
                holder.summaryView.setText(countries[i]);
            } else {
                holder.summaryView.setText(getResources().getString(R.string.country_select_others));
            }
        }
        holder.summaryView.setVisibility(View.VISIBLE);
    	// INVISIBLE keeps the switch's space in the layout, so this row lines up with the switch
    	// rows.
    	holder.switcher.setVisibility(View.INVISIBLE);
    }
    
    private void bindAgeGateItem(ViewHolder holder) {
        holder.switcher.setChecked(SettingManager.getInstance().isAgeGateEnabled());
        holder.titleView.setText("Age Gate");
        holder.summaryView.setText("Bla bla bla bla");
        holder.switcher.setVisibility(View.VISIBLE);
    }
    
    private void bindNotificationItem(ViewHolder holder) {
        holder.titleView.setText(R.string.activity_setting_notification);
        holder.summaryView.setText(R.string.activity_setting_notification_sum);
        holder.summaryView.setVisibility(View.VISIBLE);

        holder.switcher.setChecked(SettingManager.getInstance().getEnableNotification());
    }

    private void bindDownloadPathItem(ViewHolder holder) {
        holder.titleView.setText(R.string.activity_setting_download_path);
        holder.summaryView.setText(SettingManager.getInstance().getDownloadPath());
        holder.switcher.setVisibility(View.INVISIBLE);
        holder.summaryView.setVisibility(View.VISIBLE);
    }

    private void bindAutoResumeItem(ViewHolder holder) {
        holder.titleView.setText(R.string.activity_setting_download_auto_resume);
        holder.summaryView.setText(R.string.activity_setting_download_auto_resume_sum);
        holder.summaryView.setVisibility(View.VISIBLE);

        holder.switcher.setChecked(SettingManager.getInstance().getEnableAutoResumeDownload());
    }

    /**
     * Fixed-length adapter with no backing data list. getItem and getItemId return placeholders,
     * and each row's content comes entirely from its view type.
     */
    class SettingAdapter extends BaseAdapter {
        private SettingAdapter() {}

        @Override
        public int getCount() {
            // This count must match the positions 0 to 4 handled in getItemViewType.
            return 5;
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
        public int getViewTypeCount() {
            // ListView requires every value from getItemViewType to be below this count. The types
            // run from 1 to 5, so 6 covers them all.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            int type = 0;
            switch (position) {
            case 0:
                type = TYPE_COUNTRY;
                break;
            case 1:
                type = TYPE_AGE_GATE;
                break;
            case 2:
                type = TYPE_NOTIFICATION;
                break;
            case 3:
                type = TYPE_DOWNLOAD_PATH;
                break;
            case 4:
                type = TYPE_AUTO_RESUME;
                break;
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder holder;
            // A new row is inflated and tagged only when no recycled view is offered. A recycled
            // view already carries its ViewHolder tag.
            if (convertView == null) {
            	convertView = LayoutInflater.from(SettingActivity.this).inflate(R.layout.setting_item_layout, parent,
                        false);
            	holder = new ViewHolder();
            	holder.titleView = (TextView) convertView.findViewById(R.id.title);
            	holder.summaryView = (TextView) convertView.findViewById(R.id.summary);
            	holder.switcher = (SwitchCompat) convertView.findViewById(R.id.switcher);
                convertView.setTag(holder);
            } else {
            	holder = (ViewHolder) convertView.getTag();
            }

            switch (getItemViewType(position)) {
            case TYPE_AGE_GATE:
                bindAgeGateItem(holder);
                break;
            case TYPE_AUTO_RESUME:
                bindAutoResumeItem(holder);
                break;
            case TYPE_DOWNLOAD_PATH:
                bindDownloadPathItem(holder);
                break;
            case TYPE_NOTIFICATION:
                bindNotificationItem(holder);
                break;
            case TYPE_COUNTRY:
                bindCountryItem(holder);
                break;
            }
            return convertView;
        }
    }
}
