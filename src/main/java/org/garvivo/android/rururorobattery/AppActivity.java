/*
 * Lists the user-installed apps in a ListView and, when a row is tapped, opens the system settings
 * page for that package. onCreate registers PackageRemovedReceiver for package-removal broadcasts
 * before building the views, and onDestroy unregisters it. setupViews binds AppAdapter to the list
 * and runs a DelayUtil task: its doInBackground fills the adapter from loadInstalledApps and its
 * onPostExecute reveals the list. Each row keeps its package name as the view tag, which
 * onItemClick reads back. The receiver removes an uninstalled package's row from the same adapter.
 */
package org.garvivo.android.rururorobattery;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * アップリスト画面
 */
public class AppActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Created in setupViews and shared by the loading task, the removal receiver's callback and
     * the list.
     */
    private AppAdapter adapter = null;
    private ListView listView = null;
    /**
     * Kept so that onDestroy can unregister the same instance that onCreate registered.
     */
    private PackageRemovedReceiver packageReceiver = null;

    /**
     * インストールされたアプリを読み込む
     * @return アプリ一覧
     */
    private List<AppInfo> loadInstalledApps() {
        // Builds one AppInfo for each application that lacks FLAG_SYSTEM, copying its label as a
        // String, its icon and its package name. The result is empty if every installed app is a
        // system app.
        List<AppInfo> result = new ArrayList<>();
        final PackageManager pm = getPackageManager();
        List<ApplicationInfo> installedApps = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo info : installedApps) {
            //システムアプリはリストに出さない
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
                continue;
            }
            AppInfo app = new AppInfo();
            // loadLabel and loadIcon query the package manager once per app. This scan is called
            // only from the DelayUtil task in setupViews.
            app.label = info.loadLabel(pm).toString();
            app.icon = info.loadIcon(pm);
            app.packageName = info.packageName;

            result.add(app);
        }

        return result;
    }

    private void setupViews() {
        setContentView(R.layout.acitivty_app);

        /**
         * close
         */
        findViewById(R.id.ImageBack).setOnClickListener(new View.OnClickListener()  {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * list view
         */
        this.listView = (ListView)findViewById(R.id.ListApp);
        // Starts empty; rows appear only after the task below adds the scanned apps.
        this.adapter = new AppAdapter(getApplicationContext());
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(this);

        // doInBackground appends the scan results to the adapter. onPostExecute then hides the
        // loading text, shows the list and invalidates the adapter so the ListView re-reads
        // getCount and redraws.
        DelayUtil.execute(new DelayUtil.BackgroundTask() {
            @Override
            public boolean doInBackground() {
                adapter.addApps(loadInstalledApps());
                return true;
            }

            @Override
            public void onPostExecute() {
                findViewById(R.id.TextLoading).setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                adapter.notifyDataSetInvalidated();
            }
        });
    }

    private void reloadApps() {
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();

        vibrate();

        if (viewId == R.id.ButtonBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageReceiver = new PackageRemovedReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data. The filter must name that scheme,
        // or no removal broadcast would match it.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        setupViews();

        new StatusBarStyler(this).apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate and relies on the field still holding that
        // instance.
        unregisterReceiver(packageReceiver);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        vibrate();

        // The tag is the package name set in getView, so the URI takes the form package:NAME that
        // both settings intents expect.
        final Uri uri = Uri.parse("package:" + view.getTag());
        try {
            // Tries the app-details settings screen first. If no activity handles it, this falls
            // back to the uninstall screen for the same URI, and any failure there is caught and
            // ignored.
            Intent appDetailIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
            startActivity(appDetailIntent);
        }
        catch (ActivityNotFoundException e) {
            try {
                Intent deleteIntent = new Intent(Intent.ACTION_DELETE, uri);
                startActivity(deleteIntent);
            } catch (Exception e2) {
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        reloadApps();
    }

    private class PackageRemovedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //パッケージがアンインストールされたら
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                final Uri packageUri = intent.getData();
                // For package:NAME the scheme-specific part is the bare package name. An empty
                // name ends handling without touching the adapter.
                final String packageName = packageUri.getSchemeSpecificPart();
                if(TextUtils.isEmpty(packageName)) {
                    return;
                }

                // The task does no background work; it exists only so the adapter change runs in
                // onPostExecute.
                DelayUtil.execute(new DelayUtil.BackgroundTask() {
                    @Override
                    public boolean doInBackground() {
                        return true;
                    }

                    @Override
                    public void onPostExecute() {
                        // Removed on the UI thread, so the list never changes while rows are drawn.
                        adapter.removeApp(packageName);
                        adapter.notifyDataSetInvalidated();
                    }
                });
            }
        }
    }

    private class AppAdapter extends BaseAdapter {
        /**
         * Row data in display order; a row's index here is both its list position and its item id.
         */
        private List<AppInfo> items = new ArrayList<>();

        private LayoutInflater inflater;

        public AppAdapter(Context context) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addApps(List<AppInfo> list) {
            this.items.addAll(list);
        }

        /**
         * Removes only the first row whose package name matches, then stops, so the loop never
         * reads past the shortened list. If nothing matches, the list is left unchanged.
         */
        public void removeApp(String packageName) {
            int size = items.size();
            for (int i=0;i<size;i++) {
                if (TextUtils.equals(items.get(i).packageName, packageName)) {
                    items.remove(i);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so after a removal the rows below shift and their ids change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when the ListView supplies one and inflates a new row only
            // when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.app_list_at, null);
            }

            ImageView icon = (ImageView) convertView.findViewById(R.id.ImageIcon);
            TextView label = (TextView) convertView.findViewById(R.id.TextApp);

            AppInfo app = (AppInfo) getItem(position);
            if (app != null) {
                icon.setImageDrawable(app.icon);
                label.setText(app.label);
                // onItemClick turns this tag into the package: URI, so a row must be bound here
                // before a tap on it can work.
                convertView.setTag(app.packageName);
            }

            return convertView;
        }
    }

    private static class AppInfo {
        public String label;
        public Drawable icon;
        public String packageName;
    }
}
