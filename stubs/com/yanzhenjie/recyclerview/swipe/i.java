/*
 * Stand-in for the outside swipe-menu list library's base adapter: a plain RecyclerView adapter
 * whose view holders are made in two steps, the row's view by a() and its holder by b().
 */
package com.yanzhenjie.recyclerview.swipe;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class i extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract View a(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder b(View view, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return b(a(parent, viewType), viewType);
    }
}
