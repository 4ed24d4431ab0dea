package com.tt.tr.tret.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The two pages of the login screen, which activity_login already holds as the ViewPager's
 * children: 0 the mobile number page, 1 the OTP page. Pages are handed out, never inflated or
 * removed.
 */
public class LoginPagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
        return 2;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return container.getChildAt(position);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The page stays in the layout.
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
