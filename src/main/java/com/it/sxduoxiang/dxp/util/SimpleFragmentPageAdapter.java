/*
 * Feeds a view pager from a replaceable fragment list with three fixed tab titles. Each page built
 * records its fragment-manager tag in the static tags list. setNewFragments removes the fragments
 * under those tags, installs the new list and refreshes. Because getItemPosition always returns
 * POSITION_NONE, that refresh rebuilds every page. Pages leaving the pager are hidden, and
 * instantiateItem shows them again.
 */
package com.it.sxduoxiang.dxp.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFragmentPageAdapter extends FragmentPagerAdapter {

    private FragmentManager fragmentManager;
    private List<Fragment> mFragments;
    private List<String> tabIndicators = Arrays.asList("推荐", "好友", "关注");
    /**
     * Static, so every adapter instance shares it; instantiateItem adds an entry on each call, and
     * only setNewFragments empties it.
     */
    public static List<String> tags = new ArrayList<String>();

    public SimpleFragmentPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
    }

    public void setNewFragments(List<Fragment> fragmentList) {
        // 清除原来的fragment
        if (tags != null && tags.size() > 0) {
            // 开启Fragment事务
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            for (int i = 0; i < tags.size(); i++) {
                transaction.remove(fragmentManager.findFragmentByTag(tags.get(i)));
            }
            transaction.commit();
            try {
                // Runs the removal at once, so super.instantiateItem cannot find an old fragment
                // under a reused tag when pages are rebuilt; exceptions are ignored.
                fragmentManager.executePendingTransactions();
            } catch (Exception e) {

            }
            tags.clear();
        }
        mFragments = fragmentList;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // mFragments stays null until setNewFragments runs, so that call must come before the
        // pager queries the adapter.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Uses the same tag scheme as FragmentPagerAdapter; with the default getItemId, container
        // id 7 and position 1 give "android:switcher:7:1".
        String tag = makeFragmentName(container.getId(), getItemId(position));
        tags.add(tag);
        Fragment f = (Fragment) super.instantiateItem(container, position);
        // Undoes the hide from destroyItem, since a fragment found again by tag comes back hidden.
        fragmentManager.beginTransaction().show(f).commit();
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Hides rather than detaches, so the fragment stays in the manager with its state. The
        // page's own fragment is hidden: after setNewFragments, position may lie past the new list.
        Fragment fragment = (Fragment) object;
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.hide(fragment);
        trans.commit();
    }

    private static String makeFragmentName(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabIndicators.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as changed, so notifyDataSetChanged rebuilds all pages rather than
        // keeping existing ones.
        return PagerAdapter.POSITION_NONE;
    }
}
