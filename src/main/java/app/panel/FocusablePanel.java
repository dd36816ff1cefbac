package app.panel;

import android.view.View;

import java.util.ArrayList;

import app.model.ChannelItem;

/**
 * Lists are raw ArrayList, so each implementation chooses the element type and callers must cast
 * accordingly.
 */
public interface FocusablePanel {

    boolean containsView(View focusView);

    int getLastedFocusDataIndex();

    int getLastedFocusViewId();

    String getLastSelectedTitle();

    View getView();

    String getTitle();

    int getTitleSpecifyColorIndex();

    void hide();

    boolean isFocusInPanel();

    void refresh();

    void release();

    void show();

    boolean focusDataIndex(final int dataIndex);

    void highlightCurrentItem();

    void setLeftFocusViewId(int viewId);

    void setLastSelectedTitle(final String title);

    void setDataList(ArrayList<ChannelItem> dataList);

    void setOnRefreshViewListener(OnRefreshViewListener listener);

    /**
     * Receives the data list for a refresh, in the same raw form that setDataList takes.
     */
    public interface OnPanelListener {
    }

    public interface OnRefreshViewListener {
        void onRefreshView(ArrayList dataList);
    }

    void setFocusPosition(final int listRowId, final int listColumnId);

    void setOnItemClickListener(View.OnClickListener listener);

    void setOnItemFocusChangeListener(View.OnFocusChangeListener listener);

    void setPanelBackgroundResourceId(int id);

    void setRightFocusViewId(int viewId);

    void setTitle(final String title);

    void resetFocus();

    void setVisible(boolean visible);

    boolean isVisible();

    ArrayList getDataList();

    void setLastedFocusDataIndexWithoutFocus(int index);

}
