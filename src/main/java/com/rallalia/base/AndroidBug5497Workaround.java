/*
 * Resizes the first child of the dialog's webViewFrameLayout so it stays above the soft keyboard.
 * The constructor registers a global-layout listener on that child. On each layout pass the
 * listener takes the visible window height minus topHeight. Only when that value changed since the
 * last pass does it set the child's layout-param height and request a new layout. The keyboard
 * counts as shown when the root view height exceeds the usable height by more than a quarter of
 * the root height.
 */
package com.rallalia.base;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.rallalia.unityandroidbase.R;

/**
 * 解决软键盘弹出时导致的界面被遮挡问题
 * 在Dialog中调用 AndroidBug5497Workaround.assistActivity(dialog, topHeight);
 */
public class AndroidBug5497Workaround {

    /**
     * Pixels reserved at the top. They are subtracted from the visible-frame height and from the
     * keyboard-hidden height.
     */
    private int topHeight = 0;

    /**
     * The new instance is not returned; it stays reachable only through the listener it registers
     * on the child's view tree observer.
     */
    public static void assistActivity(Dialog dialog, int topHeight) {
        new AndroidBug5497Workaround(dialog, topHeight);
    }

    private View mChildOfContent;
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;

    private AndroidBug5497Workaround(Dialog dialog, int topHeight) {
        this.topHeight = topHeight;
        // The dialog must already contain a FrameLayout with this id holding at least one child,
        // or getChildAt and the lines after it throw a NullPointerException.
        FrameLayout content = dialog.findViewById(R.id.webViewFrameLayout);
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        // usableHeightPrevious starts at 0, so the first layout pass always applies a height.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // Example: root 2000, visible 1200, topHeight 100 gives usable 1100 and difference
            // 900. 900 > 500, so the height becomes 1100; with no keyboard it would be 1900.
            if (heightDifference > (usableHeightSansKeyboard / 4)) {
                // 键盘显示，则当前剩余的高度 = 除去键盘高度的高度
                frameLayoutParams.height = usableHeightSansKeyboard - heightDifference;
            } else {
                // 键盘隐藏，则使用除去顶部高度的高度
                frameLayoutParams.height = usableHeightSansKeyboard - topHeight;
            }
            // requestLayout fires another global layout, but usableHeightPrevious now matches, so
            // that pass changes nothing unless the visible frame moved again.
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top) - topHeight;
    }

}
