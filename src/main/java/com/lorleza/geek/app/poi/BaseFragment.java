/*
 * Base for MainActivity's pages: onAttach keeps the context, and onCreateView returns whatever
 * createView builds.
 */
package com.lorleza.geek.app.poi;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of MainActivity: its view comes from createView(), by default initView() followed by
 * initData() and initListener().
 */
public abstract class BaseFragment extends Fragment {

    protected Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, so initView, initData and initListener may all use it.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    public View createView() {
        // initView runs first so that initData and initListener can fill and wire the views it
        // made. The default returns null, which leaves the fragment with no view.
        View view = initView();
        initData();
        initListener();
        return view;
    }

    public View initView() {
        return null;
    }

    public void initData() {
    }

    public void initListener() {
    }
}
