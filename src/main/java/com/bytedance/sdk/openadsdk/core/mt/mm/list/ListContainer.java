/*
 * Shows a list of widget views in a RecyclerView inside a FrameLayout, one row per widget added
 * through addItem. The adapter gives each position its own view type, builds a container sized to
 * that widget, and moves the widget's existing view into it on bind. An optional
 * ViewLifecycleListener is called from the measure, layout, attach, size and focus callbacks, and
 * may replace the measure specs. setOrientation must be called before rows appear, since the
 * RecyclerView has no layout manager until then.
 */
package com.bytedance.sdk.openadsdk.core.mt.mm.list;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.adsdk.ugeno.ViewLifecycleListener;
import com.bytedance.adsdk.ugeno.component.Widget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListContainer extends FrameLayout {
    private final RecyclerView recyclerView;

    /**
     * Copy-on-write list, so the adapter can read positions while addItem appends; each append
     * copies the backing array.
     */
    private final List<Widget> items = new CopyOnWriteArrayList<>();

    private final ItemAdapter adapter = new ItemAdapter();

    private ViewLifecycleListener listener;

    public ListContainer(Context context) {
        super(context);
        // Added without layout params, so FrameLayout supplies default ones, which applySize later
        // edits.
        recyclerView = new RecyclerView(context);
        this.addView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    public void setOrientation(int orientation) {
        // Only 1 gives a vertical list; any other value, such as 0 or 2, gives a horizontal one,
        // and each call replaces the layout manager.
        if (orientation == 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (listener != null) {
            // The listener returns the specs to use, index 0 for width and 1 for height, so it can
            // override what the parent asked for.
            int[] wh = listener.onMeasure(widthMeasureSpec, heightMeasureSpec);
            super.onMeasure(wh[0], wh[1]);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // afterMeasure runs once this frame and its children have been measured with those specs.
        if (listener != null) {
            listener.afterMeasure();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // beforeLayout fires before the children are positioned and onLayout after, with this
        // view's own bounds.
        if (listener != null) {
            listener.beforeLayout();
        }
        super.onLayout(changed, left, top, right, bottom);
        if (listener != null) {
            listener.onLayout(left, top, right, bottom);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onAttachedToWindow();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listener != null) {
            listener.onDetachedFromWindow();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (listener != null) {
            listener.onWindowFocusChanged(hasWindowFocus);
        }
    }

    /**
     * Null widgets are ignored, duplicates are kept, and each add triggers a full
     * notifyDataSetChanged refresh.
     */
    public void addItem(Widget<View> view) {
        if (view == null) {
            return;
        }
        items.add(view);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(ViewLifecycleListener listener) {
        this.listener = listener;
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        // Each position is its own view type, so onCreateViewHolder can look up the item by viewType
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            com.bytedance.adsdk.ugeno.yoga.mm.ids ugenContainer = new com.bytedance.adsdk.ugeno.yoga.mm.ids(parent.getContext());
            // Because viewType equals the position, viewType 3 always builds the row for
            // items.get(3), and a holder is reused only for that same position.
            Widget<View> adItem = items.get(viewType);
            ugenContainer.setLayoutParams(new ViewGroup.LayoutParams(adItem.getWidth(), adItem.getHeight()));
            return new ItemHolder(ugenContainer);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        private final ViewGroup container;

        public ItemHolder(View itemView) {
            super(itemView);
            container = (ViewGroup) itemView;
        }

        public void bind(Widget<View> content) {
            View view = content.getView();
            // A view can have only one parent, and addView would throw otherwise, so the widget's
            // view is detached from any earlier container first.
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            // Drops whatever view this holder showed before.
            container.removeAllViews();
            com.bytedance.adsdk.ugeno.yoga.mm.ids.us lp = new com.bytedance.adsdk.ugeno.yoga.mm.ids.us(content.getWidth(),
                    content.getHeight());
            container.addView(view, lp);
        }
    }

    public void applySize(ListWidget rootContainer) {
        // setLayoutParams is needed after editing the params so the new width and height trigger a
        // layout.
        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
        lp.width = rootContainer.getWidth();
        lp.height = rootContainer.getHeight();
        recyclerView.setLayoutParams(lp);
    }
}
