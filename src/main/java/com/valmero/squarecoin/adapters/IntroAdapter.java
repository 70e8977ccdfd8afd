/*
 * Supplies the four intro-screen fragments to a ViewPager, building Fragment1 to Fragment4 for
 * positions 0 to 3. Because getCount fixes the page count at 4, the pager never asks for a
 * position the switch has no case for.
 */
package com.valmero.squarecoin.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.valmero.squarecoin.appIntro.Fragment1;
import com.valmero.squarecoin.appIntro.Fragment2;
import com.valmero.squarecoin.appIntro.Fragment3;
import com.valmero.squarecoin.appIntro.Fragment4;

public class IntroAdapter extends FragmentPagerAdapter {

    public IntroAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Stays null for any position outside 0 to 3.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new Fragment1();
                break;
            case 1:
                fragment = new Fragment2();
                break;
            case 2:
                fragment = new Fragment3();
                break;
            case 3:
                fragment = new Fragment4();
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 4;
    }

}
