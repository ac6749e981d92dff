// Stand-in for BRVAH 2.x BaseViewHolder: a RecyclerView holder whose registered child views report clicks to the adapter's OnItemChildClickListener.
package com.chad.library.adapter.base;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /** The adapter that created this holder; set by BaseQuickAdapter. */
    BaseQuickAdapter owner;

    public BaseViewHolder(View view) {
        super(view);
    }

    /** Makes the child views with these ids report clicks to the adapter's OnItemChildClickListener. */
    public BaseViewHolder addOnClickListener(@IdRes final int... viewIds) {
        for (int viewId : viewIds) {
            View child = itemView.findViewById(viewId);
            if (child == null) {
                continue;
            }
            child.setClickable(true);
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getBindingAdapterPosition();
                    if (owner != null && owner.getOnItemChildClickListener() != null && position != RecyclerView.NO_POSITION) {
                        owner.getOnItemChildClickListener().onItemChildClick(owner, v, position);
                    }
                }
            });
        }
        return this;
    }

    public BaseViewHolder setBackgroundRes(@IdRes int viewId, @DrawableRes int backgroundRes) {
        itemView.findViewById(viewId).setBackgroundResource(backgroundRes);
        return this;
    }
}
