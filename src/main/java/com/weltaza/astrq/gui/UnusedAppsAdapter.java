/*
 * Shows each app in the list as an icon tile in a RecyclerView. The list comes from setApps, and
 * the host activity supplies both the inflater context and the screen to open. Tapping any tile
 * logs one analytics event and opens the app manager screen, whichever app the tile shows, so a
 * tile carries no per-item click data.
 */
package com.weltaza.astrq.gui;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weltaza.astrq.R;
import com.weltaza.astrq.thumbnails.ThumbnailView;
import com.weltaza.astrq.tools.app_manager.AppInfo;
import com.weltaza.astrq.tools.app_manager.AppManagerFragment;

import java.util.List;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.MimeType;
import unnamed.HostActivity;

public class UnusedAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private HostActivity host;
  private List<AppInfo> apps;

  public UnusedAppsAdapter(HostActivity host) {
    this.host = host;
  }

  /**
   * Stores the reference as given. The RecyclerView redraws only after the caller notifies the
   * adapter.
   */
  public void setApps(List<AppInfo> apps) {
    this.apps = apps;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final LayoutInflater inflater = LayoutInflater.from(host);
    return new UnusedAppViewHolder(inflater.inflate(R.layout.unused_list_item, parent, false));
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Nothing is bound while the list is null or empty, which matches getItemCount returning 0 in
    // those cases.
    if (holder == null || apps == null || apps.size() == 0) {
      return;
    }
    ((UnusedAppViewHolder) holder).thumbnail.load(Uri.parse(apps.get(position).getIconUri()),
        MimeType.APPLICATION);
  }

  @Override
  public int getItemCount() {
    return apps == null || apps.size() == 0 ? 0 : apps.size();
  }

  private class UnusedAppViewHolder extends RecyclerView.ViewHolder {
    ThumbnailView thumbnail;

    UnusedAppViewHolder(View itemView) {
      super(itemView);
      thumbnail = (ThumbnailView) itemView.findViewById(R.id.unused_icon);
      // The click listener is set once per holder rather than on each bind, so it cannot depend on
      // the bound position. It uses host from the enclosing adapter.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_HOME_SCREEN_UNUSED_APPS);
          host.showFragment(new AppManagerFragment(), true, null,
              "com.weltaza.astrq.AppManagerFragment", false);
        }
      });
    }
  }


}
