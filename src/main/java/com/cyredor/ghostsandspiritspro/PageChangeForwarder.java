package com.cyredor.ghostsandspiritspro;

import android.support.v4.view.cc;

/**
 * Forwards page-selection events from the pager listener to the given delegate.
 */
class PageChangeForwarder extends cc {
    final MainFragmentActivity activity;
    private final android.support.v7.a.a_2 delegate;

    PageChangeForwarder(MainFragmentActivity activity, android.support.v7.a.a_2 delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void a(int position) {
        this.delegate.a(position);
    }
}
