/*
 * Base class for the remote pages. The constructor stores the host, which must be a
 * FragmentActivity or the cast throws, along with the shared Utils. onCreateView builds the root
 * view with the subclass's initView from the stored layout id and keeps it. onViewCreated then
 * calls initData, so setup code can look up views inside that root.
 */
package com.lordetor.rmcontrol.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lordetor.rmcontrol.tools.Utils;

/**
 * A page made from one layout; initView builds its root view and initData runs once it exists.
 */
public abstract class BaseFragment extends Fragment implements View.OnTouchListener {
    protected Context context;
    protected FragmentActivity activity;
    protected Utils utils;
    /**
     * The button being held, or null.
     */
    protected View btnView;
    private final int layoutId;
    private View rootView;

    public BaseFragment(Context context, int layoutId) {
        this.context = context;
        this.activity = (FragmentActivity) context;
        this.utils = Utils.getUtils(context);
        this.layoutId = layoutId;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater and container are ignored, so initView must build the whole view itself.
        rootView = initView(layoutId);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    public abstract View initView(int layoutId);

    public void initData() {
    }

    /**
     * Null until onCreateView has run.
     */
    public View getRootView() {
        return rootView;
    }
}
