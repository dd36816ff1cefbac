/*
 * Shows ChannelItem2 entries as ImageItemView tiles bound with title and image URL. Each tile's
 * click, focus, selection and touch callbacks come back to the adapter, which forwards them to its
 * own listener fields; a null field drops the event. Only clickListener has a setter, while
 * focusChangeListener and selectionListener are protected. It matches VstMenuAdapter except for
 * the view type, the absence of bind logging, and that focus changes do not set the view's
 * selected state.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.lineup.ImageItemView;

import java.util.ArrayList;

import app.listener.ChannelSelectionListener;

import app.model.ChannelItem2;

public class VstMenuBaseAdapter extends ArrayAdapter implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ChannelSelectionListener {
    protected View.OnFocusChangeListener focusChangeListener = null;
    protected View.OnClickListener clickListener = null;
    protected ChannelSelectionListener selectionListener = null;
    private Context context;
    /**
     * The list ArrayAdapter holds as well, so getCount reflects inserts and removes made through
     * the adapter. It must not be null.
     */
    private ArrayList items;

    public VstMenuBaseAdapter(Context context, int layoutResId, ArrayList items) {
        super(context, layoutResId, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public void onSelectionChanged(boolean isChanging) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(isChanging);
        }
    }

    /**
     * The typed wrappers and their Object overrides cast to ChannelItem2; an object of any other
     * type throws ClassCastException.
     */
    public ChannelItem2 getMenuItem(int index) {
        return (ChannelItem2) super.getItem(index);
    }

    public int indexOfMenuItem(ChannelItem2 item) {
        return super.getPosition(item);
    }

    public void insertMenuItem(ChannelItem2 obj, int index) {
        super.insert(obj, index);
    }

    public void removeMenuItem(ChannelItem2 item) {
        super.remove(item);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getMenuItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getPosition(Object item) {
        return indexOfMenuItem((ChannelItem2) item);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // convertView is cast straight to ImageItemView, so only tiles from this adapter may be
        // passed back. The listeners are set again on each bind.
        ImageItemView imageItemView = (ImageItemView) (view == null ? new ImageItemView(context, null) : view);
        ChannelItem2 item = (ChannelItem2) items.get(position);
        imageItemView.setText(item.title);
        imageItemView.setImageUrl(item.imageUrl);
        imageItemView.setOnItemClickListener(this);
        imageItemView.setOnItemFocusChangeListener(this);
        imageItemView.setOnItemSelectedListener(this);
        imageItemView.setOnTouchListener(this);
        return imageItemView;
    }

    @Override
    public void insert(Object obj, int index) {
        insertMenuItem((ChannelItem2) obj, index);
    }

    @Override
    public void onClick(View view) {
        // A click does nothing while clickListener is null.
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Only forwards; unlike VstMenuAdapter, it leaves the view's selected state untouched.
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP triggers the click and returns true; other actions return false so
        // the view handles them as usual.
        if (motionEvent.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        return true;
    }

    @Override
    public void remove(Object item) {
        removeMenuItem((ChannelItem2) item);
    }
}
