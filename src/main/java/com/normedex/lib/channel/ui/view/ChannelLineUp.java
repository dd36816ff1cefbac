/*
 * Lays out three channel pages side by side: a center page that normally holds focus, and left and
 * right pages that stay collapsed behind arrow images until the user presses the D-pad toward
 * them. dispatchKeyEvent routes left and right presses to moveLeft and moveRight. With focus in
 * the center page, these block the center's descendants and expand a side page that has data. With
 * focus in a side page, they send focus back to the center page's last focused item, whose wrapper
 * listener then collapses both sides. Each page reports focus through a private wrapper that
 * forwards to the caller's listener.
 */
package com.normedex.lib.channel.ui.view;

import android.animation.LayoutTransition;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.normedex.lib.utils.Log;

import menu.ChannelMenuData;
import res.ViewIds;
import res.Layouts;

import java.util.ArrayList;

public class ChannelLineUp extends RelativeLayout
{
    private final Context context = null;
    private LinearLayout transitionLayout = null;
    private LineUpPageView leftPage = null;
    private LineUpPageView centerPage = null;
    private LineUpPageView rightPage = null;
    private ImageView leftImage = null;
    private ImageView rightImage = null;
    private boolean hasLeftData = false;
    private boolean hasRightData = false;
    private final int pageSize = 6;
    /**
     * While true, left and right presses are consumed without moving between pages;
     * setCenterDataList, setRightDataList and a non-empty setLeftTitle set it back to false.
     */
    private boolean keyLocked=false;

    /**
     * Caller-supplied listeners; the wrapper listeners at the end of the class forward to them
     * only when they are non-null.
     */
    private OnFocusChangeListener leftFocusListener = null;
    private OnFocusChangeListener centerFocusListener = null;
    private OnFocusChangeListener rightFocusListener = null;

    private void bindViews(View view)
    {
        leftPage = ((LineUpPageView)view.findViewById(ViewIds.left_page));
        centerPage = ((LineUpPageView)view.findViewById(ViewIds.center_page));
        rightPage = ((LineUpPageView)view.findViewById(ViewIds.right_page));
        leftImage = ((ImageView)view.findViewById(ViewIds.left_image));
        rightImage = ((ImageView)view.findViewById(ViewIds.right_image));
        // The wrappers are installed at construction, so the center page's collapse behaviour
        // works even if no caller listener is ever set.
        leftPage.setOnItemFocusChangeListener(leftListener);
        centerPage.setOnItemFocusChangeListener(centerListener);
        rightPage.setOnItemFocusChangeListener(rightListener);
        transitionLayout = ((LinearLayout)view.findViewById(ViewIds.page_container));
        // The page container must have a layout transition set in its layout; the duration becomes
        // 100 ms, so pages appear and collapse quickly.
        LayoutTransition layoutTransition = transitionLayout.getLayoutTransition();
        layoutTransition.setDuration(100L);
    }

    private void moveLeft()
    {
        View focusView;
        // Focus inside the center page means the user is leaving it. The center is blocked from
        // taking focus back only when a left page exists to receive it, so with no left data the
        // center stays focusable and expandLeft does nothing.
        if (centerPage.findFocus() != null)
        {
            if (hasLeftData)
                centerPage.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            expandLeft();
        }
        else
        {
            // Focus is already in a side page, so any horizontal press returns it to the item last
            // focused in the center page.
            focusView = centerPage.getLastedFocusView();
            if (focusView != null)
                focusView.requestFocus();
        }
    }

    private void moveRight()
    {
        View focusView;
        if (centerPage.findFocus() != null)
        {
            if (hasRightData)
                centerPage.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            expandRight();
        }
        else
        {
            focusView = centerPage.getLastedFocusView();
            if (focusView != null)
                focusView.requestFocus();
        }
    }

    private void hideLeftPage()
    {
        // Collapsing swaps the page for its arrow image, which signals that there is still data on
        // that side.
        if (!isLeftVisible())
            return;
        leftPage.setVisibility(View.GONE);
        leftImage.setVisibility(View.VISIBLE);
    }

    private void hideRightPage()
    {
        if (!isRightVisible())
            return;
        rightPage.setVisibility(View.GONE);
        rightImage.setVisibility(View.VISIBLE);
    }

    private void expandLeft()
    {
        View focusView;
        if (!hasLeftData)
            return;
        leftImage.setVisibility(View.GONE);
        // The center item is marked before focus leaves it, so the center page still shows the
        // item the user came from.
        centerPage.markCurrentAsSelected();
        leftPage.setVisibility(View.VISIBLE);
        focusView = leftPage.getLastedFocusView();
        if (focusView != null)
            focusView.requestFocus();
        // Only one side page is open at a time, so opening the left page collapses the right one.
        hideRightPage();
    }

    private void expandRight()
    {
        View focusView;
        if (!hasRightData)
            return;
        rightImage.setVisibility(View.GONE);
        centerPage.markCurrentAsSelected();
        rightPage.setVisibility(View.VISIBLE);
        focusView = rightPage.getLastedFocusView();
        if (focusView != null)
            focusView.requestFocus();
        hideLeftPage();
    }

    public boolean isLeftVisible()
    {
        return leftPage.getVisibility() == View.VISIBLE;
    }

    public boolean isRightVisible()
    {
        return rightPage.getVisibility() == View.VISIBLE;
    }

    public ChannelLineUp(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(Layouts.channel_line_up, this);
        bindViews(view);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only key-down events are acted on, and every event, handled or not, is still passed to
        // the default dispatch at the end.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (keyLocked) return true;
                    // Example: with the left page open and focus in it, a right press first
                    // restores the center's focusability. moveRight then finds no focus in the
                    // center and focuses its last item, and the center wrapper listener collapses
                    // the left page.
                    if (isLeftVisible())
                        centerPage.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    moveRight();
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (keyLocked) return true;
                    // The same holds from the right page. A left press there also returns to the
                    // center, because moveLeft sends focus back whenever the center does not hold
                    // it.
                    if (isRightVisible())
                        centerPage.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    moveLeft();
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void setCenterDataList(ArrayList<ChannelMenuData> list)
    {
        keyLocked=false;
        centerPage.setData(list);
    }

    public void setCenterTitle(String title)
    {
        if ((title != null) && (!title.equals("")))
        {
            centerPage.setTitle(title);
            return;
        }
        centerPage.setTitle("");
    }

    public void setLeftDataList(ArrayList<ChannelMenuData> list)
    {
        // Null or empty lists are logged and ignored, leaving the earlier page data and
        // hasLeftData as they were.
        if ((list == null) || (list.isEmpty()))
        {
            Log.error( "ChannelLineUp", "ChannelLineUp setLeftDataList fail, data is null || empty");
            return;
        }
        // The arrow image shows that there is a left page to expand, and hasLeftData lets moveLeft
        // and expandLeft act on the next left press.
        leftImage.setVisibility(View.VISIBLE);
        hasLeftData = true;
        leftPage.setData(list);
    }

    public void setLeftTitle(String title)
    {
        if ((title != null) && (!title.equals("")))
        {
            keyLocked=false;
            leftPage.setTitle(title);
            return;
        }
        leftPage.setTitle("");
    }

    public void setOnCenterItemClickListener(View.OnClickListener listener)
    {
        centerPage.setOnItemClickListener(listener);
    }

    public void setOnCenterItemFocusChangeListener(View.OnFocusChangeListener listener)
    {
        this.centerFocusListener=listener;
       centerPage.setOnItemFocusChangeListener(this.centerListener);
    }

    public void setOnChannelListScrollListener(AbsListView.OnScrollListener listener)
    {
    }

    public void setOnLeftItemClickListener(View.OnClickListener listener)
    {
        leftPage.setOnItemClickListener(listener);
    }

    public void setOnLeftItemFocusChangeListener(View.OnFocusChangeListener listener)
    {
        this.leftFocusListener=listener;
        leftPage.setOnItemFocusChangeListener(this.leftListener);
    }

    public void setOnRightItemClickListener(View.OnClickListener listener)
    {
        rightPage.setOnItemClickListener(listener);
    }

    public void setOnRightItemFocusChangeListener(View.OnFocusChangeListener listener)
    {
        this.rightFocusListener=listener;
        rightPage.setOnItemFocusChangeListener(this.rightListener);
    }

    public void setRightDataList(ArrayList<ChannelMenuData> list)
    {
        if ((list == null) || (list.isEmpty()))
        {
            Log.error("ChannelLineUp", "ChannelLineUp setRightDataList fail, data is null || empty");
            return;
        }
        keyLocked=false;
        rightImage.setVisibility(View.VISIBLE);
        hasRightData = true;
        // Unlike the left page, the right page is filled through bindData with the fixed page size
        // of 6.
        rightPage.bindData(pageSize, list);
    }

    @Deprecated
    public void setRightDataListWithoutHide(ArrayList<ChannelMenuData> list)
    {
        if ((list == null) || (list.isEmpty()))
        {
            Log.error("ChannelLineUp", "ChannelLineUp setRightDataListWithoutHide fail, data is null || empty");
            return;
        }
        setRightDataList(list);
    }

    public void setRightTitle(String title)
    {
        if ((title != null) && (!title.equals("")))
        {
            rightPage.setTitle(title);
            return;
        }
        rightPage.setTitle("");
    }

    @Override
    public void setVisibility(int visibility)
    {
        // Hiding the lineup restores the center's focusability and collapses both side pages, so
        // it reopens showing only the center page with its arrows.
        if (visibility != View.VISIBLE)
        {
            centerPage.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            hideLeftPage();
            hideRightPage();
        }
        super.setVisibility(visibility);
    }

    private final OnFocusChangeListener leftListener=new OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
        if(null!=leftFocusListener)
        leftFocusListener.onFocusChange(view,hasFocus);
    }
    };

    private final OnFocusChangeListener centerListener=new OnFocusChangeListener()
    {

        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            // Gaining center focus means the user is back in the center. Both side pages collapse
            // and the center's selection is cleared before the caller's listener is told.
            if (hasFocus)
            {
                hideLeftPage();
                hideRightPage();
                centerPage.clearSelection();
            }
            if(null!=centerFocusListener)
                centerFocusListener.onFocusChange(view,hasFocus);

        }
    };

    private final OnFocusChangeListener rightListener=new OnFocusChangeListener()
    {
        @Override
        public void onFocusChange(View view, boolean hasFocus)
        {
            if (null!=rightFocusListener)
                rightFocusListener.onFocusChange(view, hasFocus);
        }
    };
}
