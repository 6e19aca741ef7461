/*
 * Expandable list that pins a copy of the top group's header, so it stays visible while that
 * group's children scroll beneath it. On each scroll, the listener installed in init rebuilds,
 * measures and lays out the copy. It also hides the real header while that header sits above the
 * top padding, and pushes the copy up as the next header arrives. dispatchDraw paints the copy
 * over the rows, dispatchTouchEvent offers touches to it first, and a long press opens the context
 * menu for it. The adapter must be an ExpandTrackingAdapter, and its data changes drop the copy.
 */
package com.lorleza.wifi.sdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.lorleza.wifi.sdk.ResourceIds.Strings;
import com.lorleza.wifi.sdk.adapter.ExpandTrackingAdapter;
import com.lorleza.wifi.sdk.util.ReflectUtils;

/**
 * Group上顶的ExpandableListView
 */
public class FloatingGroupExpandableListView extends ExpandableListView {
    /**
     * Same object as the list's adapter; its expandedGroups supplies each group's expanded state
     * when the copy is built.
     */
    private ExpandTrackingAdapter wrapperAdapter;

    /**
     * The client's listener; the real scroll listener belongs to init and forwards every call here
     * before doing its own work.
     */
    protected OnScrollListener scrollListener;

    private boolean floatingGroupEnabled = true;
    /**
     * The header copy currently pinned, or null when none is needed or the data has changed. It is
     * never added as a child, so it is measured, laid out, drawn and given touches by hand.
     */
    private View floatingGroupView;
    /**
     * Group index of the first visible row, set on each scroll that gets past the early checks.
     */
    private int floatingGroupPosition;

    private DataSetObserver adapterObserver;
    private OnScrollFloatingGroupListener floatingGroupListener;

    /**
     * Last width spec from onMeasure, reused to measure the copy as if it were a child.
     */
    private int widthMeasureSpec;
    /**
     * The list's own mAttachInfo, read once by reflection and then copied into every copy that is
     * built.
     */
    private Object attachInfo;
    private GestureDetector gestureDetector;
    /**
     * Set for each gesture by the list's own intercept and touch handling. Once either flag is
     * true, touches stop going to the copy until the next down or cancel.
     */
    private boolean interceptedTouch;
    private boolean consumedTouch;

    public FloatingGroupExpandableListView(Context context) {
        super(context);
        init();
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Unregistering here keeps a detached list from receiving the adapter's change callbacks;
        // only a later setAdapter creates a new observer.
        if (wrapperAdapter != null && adapterObserver != null) {
            wrapperAdapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthMeasureSpec = widthMeasureSpec;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (floatingGroupEnabled && floatingGroupView != null) {
            canvas.save();
            // Clipping to the padded area hides any part of the copy pushed above the top padding
            // by a negative offset.
            canvas.clipRect(getPaddingLeft(),
                    getPaddingTop(),
                    getWidth() - getPaddingRight(),
                    getHeight() - getPaddingBottom());
            if (floatingGroupView.getVisibility() == View.VISIBLE) {
                drawChild(canvas, floatingGroupView, getDrawingTime());
            }
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        // Both flags are cleared at the start of each gesture and on cancel, so a fresh gesture
        // can reach the copy again.
        if (maskedAction == MotionEvent.ACTION_DOWN || maskedAction == MotionEvent.ACTION_CANCEL) {
            this.interceptedTouch = false;
            this.consumedTouch = false;
        }

        boolean dispatchedChild = false;
        if (!interceptedTouch && !consumedTouch && floatingGroupView != null) {
            int[] listLoc = new int[2];
            getLocationInWindow(listLoc);
            // The copy's frame, which is relative to the list, is shifted by the list's position
            // in the window and tested against the event's raw coordinates.
            RectF groupFrame = new RectF(listLoc[0] + floatingGroupView.getLeft(),
                    listLoc[1] + floatingGroupView.getTop(),
                    listLoc[0] + floatingGroupView.getRight(),
                    listLoc[1] + floatingGroupView.getBottom());

            if (groupFrame.contains(event.getRawX(), event.getRawY())
                    && floatingGroupView.dispatchTouchEvent(event)) {
                // When the copy takes the event, the gesture detector still sees it for long
                // presses. onInterceptTouchEvent then lets the list take over the gesture, which
                // sets interceptedTouch and stops routing to the copy.
                gestureDetector.onTouchEvent(event);
                onInterceptTouchEvent(event);
                dispatchedChild = true;
            }
        }

        if (!dispatchedChild) {
            // Touches outside the copy, or ones it refuses, go through normal list handling.
            dispatchedChild = super.dispatchTouchEvent(event);
        }
        return dispatchedChild;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        interceptedTouch = super.onInterceptTouchEvent(ev);
        return interceptedTouch;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        consumedTouch = super.onTouchEvent(ev);
        return consumedTouch;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Any other adapter type throws IllegalArgumentException, because the floating logic needs
        // the tracked expanded state.
        if (!(adapter instanceof ExpandTrackingAdapter)) {
            throw new IllegalArgumentException(
                    "The adapter must be an instance of WrapperExpandableListAdapter");
        }
        setAdapter((ExpandTrackingAdapter) adapter);
    }

    public void setAdapter(ExpandTrackingAdapter adapter) {
        // The base class gets the adapter first. The observer then moves from the old adapter to
        // the new one, and a null adapter leaves no observer registered.
        super.setAdapter(adapter);

        if (wrapperAdapter != null && adapterObserver != null) {
            wrapperAdapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }

        wrapperAdapter = (ExpandTrackingAdapter) adapter;

        if (wrapperAdapter != null && adapterObserver == null) {
            adapterObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Dropping the copy on change or invalidation stops a stale header from being
                    // drawn until the next scroll rebuilds it.
                    floatingGroupView = null;
                }

                @Override
                public void onInvalidated() {
                    floatingGroupView = null;
                }
            };

            wrapperAdapter.registerDataSetObserver(adapterObserver);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Not passed to super, which keeps init's forwarding listener in place.
        scrollListener = listener;
    }

    public void setFloatingGroupEnabled(boolean enabled) {
        floatingGroupEnabled = enabled;
    }

    public void setOnScrollFloatingGroupListener(OnScrollFloatingGroupListener listener) {
        floatingGroupListener = listener;
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view,
                            firstVisibleItem,
                            visibleItemCount,
                            totalItemCount);
                }

                // With floating disabled, no adapter, no groups or no visible rows, nothing is
                // rebuilt and the current copy is kept.
                if (!floatingGroupEnabled || wrapperAdapter == null
                        || wrapperAdapter.getGroupCount() <= 0 || visibleItemCount <= 0) {
                    return;
                }

                // Clearing first means the copy stays null if the real header turns out to be
                // fully visible below.
                floatingGroupView = null;
                floatingGroupPosition = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));

                // 恢复之前被隐藏的Group视图
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    Object tag = child.getTag(Strings.lorleza_sdk_name);
                    // A true tag under this key marks a header row hidden by an earlier scroll;
                    // rows reused for other positions get their visibility back here.
                    if (tag instanceof Boolean && (Boolean) tag) {
                        child.setVisibility(View.VISIBLE);
                        child.setTag(Strings.lorleza_sdk_name, null);
                    }
                }
                
                if (floatingGroupEnabled) {
                    // The group header's flat position minus the first visible position gives its
                    // index among the current children. A header outside that range is off screen
                    // and is skipped here.
                    int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(floatingGroupPosition));
                    int groupRelFlatPos = groupFlatPos - firstVisibleItem;

                    if (groupRelFlatPos >= 0 && groupRelFlatPos < getChildCount()) {
                        View groupView = getChildAt(groupRelFlatPos);

                        // A header at or below the top padding is fully in place, so no copy is
                        // built and floatingGroupView stays null.
                        if (groupView.getTop() >= getPaddingTop()) {
                            return;
                        } else if (groupView.getTop() < getPaddingTop()
                                && groupView.getVisibility() == View.VISIBLE) {
                            // INVISIBLE rather than GONE keeps the row's space, so the rows below
                            // don't shift while the copy covers it.
                            groupView.setVisibility(View.INVISIBLE);
                            groupView.setTag(Strings.lorleza_sdk_name, true);
                        }
                    }
                }

                if (floatingGroupPosition >= 0) {
                    // The copy is the adapter's own group view for that position and expanded
                    // state. floatingGroupView was cleared above, so no view is passed for reuse.
                    floatingGroupView = wrapperAdapter.getGroupView(floatingGroupPosition,
                            wrapperAdapter.expandedGroups.get(floatingGroupPosition),
                            floatingGroupView,
                            FloatingGroupExpandableListView.this);
                    if (attachInfo == null) {
                        attachInfo = ReflectUtils.getFieldValue(View.class,
                                "mAttachInfo",
                                FloatingGroupExpandableListView.this);
                    }
                    // The copy is not attached to the window, so the list's attach info is set
                    // into it and into each of its descendants.
                    setAttachInfo(floatingGroupView);
                }

                if (floatingGroupView != null) {
                    LayoutParams lp = (LayoutParams) floatingGroupView.getLayoutParams();
                    if (lp == null) {
                        // A copy with no layout params gets full width, content height and view
                        // type 0.
                        lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                0);
                        floatingGroupView.setLayoutParams(lp);
                    }

                    // Width comes from the list's last width spec minus horizontal padding. Height
                    // is exact only for a positive fixed height; otherwise it is unspecified, so
                    // the copy takes its content height.
                    int widthSpec = getChildMeasureSpec(FloatingGroupExpandableListView.this.widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight(),
                            lp.width);

                    int heightSpec;
                    if (lp.height > 0) {
                        heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                    } else {
                        heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    }

                    floatingGroupView.measure(widthSpec, heightSpec);

                    int nextGroupFlatPos = getFlatListPosition(getPackedPositionForGroup(floatingGroupPosition + 1));
                    int nextGroupRelFlatPos = nextGroupFlatPos - firstVisibleItem;

                    int offsetY = 0;

                    // 下一个Group靠近时把浮动Group往上顶
                    if (nextGroupRelFlatPos >= 0 && nextGroupRelFlatPos < getChildCount()) {
                        View nextChild = getChildAt(nextGroupRelFlatPos);

                        // Example: top padding 0, copy height 48 and divider 2 give a threshold of
                        // 50. A next header at top 30 gives offsetY 30 - 50 = -20, so the copy is
                        // laid out from -20 to 28 and looks pushed up. A next header at 60, or one
                        // not among the children, leaves offsetY at 0.
                        if (nextChild != null
                                && nextChild.getTop() < getPaddingTop()
                                        + floatingGroupView.getMeasuredHeight() + getDividerHeight()) {

                            int floatingTopY = getPaddingTop()
                                    + floatingGroupView.getMeasuredHeight() + getDividerHeight();

                            offsetY = nextChild.getTop() - floatingTopY;
                        }
                    }

                    int layoutLeft = getPaddingLeft();
                    int layoutTop = getPaddingTop() + offsetY;
                    int layoutRight = layoutLeft + floatingGroupView.getMeasuredWidth();
                    int layoutBottom = layoutTop + floatingGroupView.getMeasuredHeight();

                    // Laid out at the left padding and at the top padding plus the offset, using
                    // the size measured above.
                    floatingGroupView.layout(layoutLeft, layoutTop, layoutRight, layoutBottom);
                }
            }
        });

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // Applies only when the copy doesn't handle long clicks itself. The list's context
                // menu info is set by reflection to the pinned group's packed position and id, so
                // the menu reports that group as if its real header had been pressed.
                if (floatingGroupView != null && !floatingGroupView.isLongClickable()) {
                    ReflectUtils.setFieldValue(AbsListView.class,
                            "mContextMenuInfo",
                            FloatingGroupExpandableListView.this,
                            new ExpandableListContextMenuInfo(floatingGroupView,
                                    getPackedPositionForGroup(floatingGroupPosition),
                                    wrapperAdapter.getGroupId(floatingGroupPosition)));
                    showContextMenu();
                }
            }
        });
    }

    /**
     * Walks the view tree depth first, so every nested view gets the same attach info; nothing is
     * set if none was read.
     */
    private void setAttachInfo(View view) {
        if (view != null) {
            if (attachInfo != null) {
                ReflectUtils.setFieldValue(View.class, "mAttachInfo", view, attachInfo);
            }

            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    setAttachInfo(vg.getChildAt(i));
                }
            }
        }
    }

    public interface OnScrollFloatingGroupListener {
    }

}
