package vod;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.normedex.lib.view.model.VideoMeta;
import com.normedex.lib.vod.view.VodContentCardV4;

/**
 * Leanback presenter that shows a VideoMeta (a search result or recommendation) as a VOD content
 * card: its picture, title and short comment.
 */
public class VodContentCardPresenter extends Presenter {

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        VodContentCardV4 card = new VodContentCardV4(parent.getContext(), null);
        card.setFocusable(true);
        card.setFocusableInTouchMode(true);
        return new ViewHolder(card);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        VodContentCardV4 card = (VodContentCardV4) viewHolder.view;
        VideoMeta meta = (VideoMeta) item;
        card.setTag(meta);
        card.setContentImageUrl(meta.cardImageUrl);
        card.setDescription(meta.title);
        card.setSubDesc(meta.subtitle);
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((VodContentCardV4) viewHolder.view).reset();
    }
}
