/*
 * Each holder gets a layout inflated from the one item layout, not attached to the parent, and a
 * holder built by reflection from the holder class's View constructor. The click listener set on
 * the item view reads the holder's position only when the click happens.
 */
package com.tencent.funcam.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * A RecyclerView adapter that inflates one item layout and makes each holder through the holder
 * class's (View) constructor. A click on an item goes to onItemClick with its position.
 */
public abstract class CommonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final int itemLayoutRes;
    private final Class<? extends RecyclerView.ViewHolder> holderClass;

    public CommonAdapter(int itemLayoutRes, Class<? extends RecyclerView.ViewHolder> holderClass) {
        this.itemLayoutRes = itemLayoutRes;
        this.holderClass = holderClass;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
        final RecyclerView.ViewHolder holder;
        try {
            // getDeclaredConstructor finds only a constructor declared on holderClass itself that
            // takes exactly one View. Without one, the reflective error is wrapped in
            // IllegalStateException. setAccessible lets a private or package-private constructor
            // be used.
            Constructor<? extends RecyclerView.ViewHolder> constructor = holderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            holder = constructor.newInstance(itemView);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + holderClass.getName(), e);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it follows moved items. It can be
                // RecyclerView.NO_POSITION (-1) while the holder's item is being removed.
                onItemClick(holder.getAdapterPosition());
            }
        });
        return holder;
    }

    public abstract void onItemClick(int clickPos);
}
