/*
 * Supplies a view pager with fragments and tab titles held in two index-aligned lists.
 * notifyDataSetChanged(List, List) has to run before the pager asks for pages, because both lists
 * start null; page n takes its title from menuList and its fragment from list.
 */
package com.fenrinix.autorescue.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.android.app.page.BaseFragment;
import com.android.utils.ListUtils;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private List<String> menuList;
    private List<BaseFragment> list;

    public FragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    public void notifyDataSetChanged(List<String> menuList, List<BaseFragment> list) {
        this.menuList = menuList;
        this.list = list;
        notifyDataSetChanged();
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return menuList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return ListUtils.getSize(list);
    }

}
