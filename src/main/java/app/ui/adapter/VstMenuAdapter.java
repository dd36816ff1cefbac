/*
 * Shows ChannelItem2 entries as SmartImageItemView tiles bound with title and image URL. Each
 * tile's click, focus, selection and touch callbacks come back to the adapter itself, which
 * forwards them to its own listener fields; a null field drops the event. Only clickListener has a
 * setter, while focusChangeListener and selectionListener are protected. clickListener is reached
 * both from onClick and from onTouch on ACTION_UP.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.lineup.SmartImageItemView;

import com.normedex.lib.utils.Log;

import java.util.ArrayList;

import app.listener.ChannelSelectionListener;

import app.model.ChannelItem2;

public class VstMenuAdapter extends ArrayAdapter implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, ChannelSelectionListener {
    protected View.OnFocusChangeListener focusChangeListener = null;
    protected View.OnClickListener clickListener = null;
    protected ChannelSelectionListener selectionListener = null;
    private Context context;
    /**
     * Same list the ArrayAdapter holds, so getCount sees inserts and removes made through the
     * adapter. It must not be null.
     */
    private ArrayList items;

    public VstMenuAdapter(Context context, int layoutResId, ArrayList items) {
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
     * The typed wrappers and their Object overrides cast to ChannelItem2, so an object of any
     * other type throws ClassCastException.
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
        // convertView is cast straight to SmartImageItemView, so only tiles from this adapter may
        // come back. All four listeners are set again on every bind.
        SmartImageItemView smartImageItemView = (SmartImageItemView) (view == null ? new SmartImageItemView(context, null) : view);
        // Logs every bind at error level.
        Log.e("VstMenuAdapter", "VstMenuAdapter ADAPTER GETVIEW " + position);
        ChannelItem2 item = (ChannelItem2) items.get(position);
        smartImageItemView.setText(item.title);
        smartImageItemView.setImageUrl(item.imageUrl);
        smartImageItemView.setOnItemClickListener(this);
        smartImageItemView.setOnItemFocusChangeListener(this);
        smartImageItemView.setOnItemSelectedListener(this);
        smartImageItemView.setOnTouchListener(this);
        return smartImageItemView;
    }

    @Override
    public void insert(Object obj, int index) {
        insertMenuItem((ChannelItem2) obj, index);
    }

    @Override
    public void onClick(View view) {
        // Logs the view, then forwards it; a click does nothing more while clickListener is null.
        Log.e("VstMenuAdapter", "VstMenuAdapter adapter onItemClick : " + view);
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Copies focus into the view's selected state before forwarding.
        view.setSelected(hasFocus);
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Only ACTION_UP fires the click and consumes the event; every other action returns
        // false and is left to the view.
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
