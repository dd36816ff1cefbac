package app.listener;

/**
 * Told when a list's selection starts or stops changing.
 */
public interface ChannelSelectionListener {
	void onSelectionChanged(boolean isChanging);
}
