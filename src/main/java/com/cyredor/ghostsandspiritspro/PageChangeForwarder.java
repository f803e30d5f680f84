/*
 * Keeps an action bar's navigation selection in step with a ViewPager: each page selection selects
 * the navigation item at the same position on the stored ActionBar.
 */
package com.cyredor.ghostsandspiritspro;

import android.support.v4.view.ViewPager;

class PageChangeForwarder extends ViewPager.SimpleOnPageChangeListener {
    final MainFragmentActivity activity;
    private final android.support.v7.app.ActionBar delegate;

    PageChangeForwarder(MainFragmentActivity activity, android.support.v7.app.ActionBar delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void onPageSelected(int position) {
        this.delegate.setSelectedNavigationItem(position);
    }
}
