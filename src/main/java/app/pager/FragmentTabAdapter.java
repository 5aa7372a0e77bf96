/*
 * Backs a view pager with a list of fragments and a separate list of titles that share the same
 * positions. Use only addFragmentWithTitle, or only addFragment: mixing them shifts titles away
 * from their pages.
 */
package app.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class FragmentTabAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> titles = new ArrayList<>();

    private ArrayList<Fragment> fragments = new ArrayList<>();

    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // With no titles every page gets an empty label; otherwise titles must cover every
        // position, or get throws.
        if (titles.size() > 0) {
            return titles.get(position);
        }
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    // Makes the pager recreate its pages whenever the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void addFragment(Fragment f) {
        fragments.add(f);
    }

    public void addFragmentWithTitle(Fragment f, String t) {
        fragments.add(f);
        titles.add(t);
    }

    public void clearItems() {
        titles.clear();
        fragments.clear();
    }

    /**
     * Returns the position of the first page whose title equals s, or -1 if none does.
     */
    public int indexOfTitle(String s) {
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i).equals(s)) {
                return i;
            }
        }
        return -1;
    }
}
