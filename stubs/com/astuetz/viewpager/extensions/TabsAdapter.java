// Stand-in for TabsAdapter of ViewPagerExtensions (no registry serves it): gives the view of the
// tab for each page of a ScrollingTabsView.
package com.astuetz.viewpager.extensions;

import android.view.View;

public interface TabsAdapter {
    View getView(int position);
}
