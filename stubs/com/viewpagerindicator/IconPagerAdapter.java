// Stand-in for IconPagerAdapter of ViewPagerIndicator (served only as an apklib): a pager adapter
// that names an icon for each page.
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
