package com.normedex.lib.player;

/**
 * Playback controls of a player.
 */
public interface PlayerControl {

	/**
	 * Get player state, playing or pausing
	 *
	 * @return playing or not
	 */
	boolean isPlaying();

	/**
	 * Check is the player support seek
	 *
	 * @return seek able or not
	 */
	boolean isSeekable();

	/**
	 * To prepare the playback
	 */
	void prepare();

	/**
	 * To start the playback
	 */
	void start();

	/**
	 * To pause the playback
	 */
	void pause();

	/**
	 * To stop the playback
	 */
	void stop();

	/**
	 * To release the player
	 */
	void release();

	/**
	 * Seek the playback to the specified position
	 *
	 * @param millisecond position
	 */
	void seekTo(long millisecond);

	/**
	 * Set player volume
	 *
	 * @param left  - left channel volume
	 * @param right - right channel volume
	 */
	void setVolume(float left, float right);

	/**
	 * Callback when the player is prepared
	 */
	interface PrepareListener {
		/**
		 * Called when the player prepared.
		 *
		 * @param pc     the MultiPlayer
		 * @param status the prepare status
		 */
		void onPrepared(MultiPlayer pc, int status);
	}

	/**
	 * Callback when the playback is completed
	 */
	interface CompletionListener {
		/**
		 * Called when the end of a media source has been reached during playback
		 *
		 * @param pc     the MultiPlayer
		 * @param status the completion status of media source
		 */
		void onCompletion(MultiPlayer pc, int status);
	}

	/**
	 * Callback when an error occurs
	 */
	interface ErrorListener {
		/**
		 * Called when an error occurs while player is playing
		 *
		 * @param mediaType  current streaming type that encounters error
		 * @param threadId   the playback thread id
		 * @param mpStatus   the status of the error
		 * @return whether the error is handled
		 */
		boolean onError(int mediaType, int threadId, int mpStatus);
	}

	/**
	 * Callback when playback buffering
	 */
	interface BufferListener {
		/**
		 * Called to indicate the buffering information of current media source
		 *
		 * @param percentage indicating the buffer fullness of current media source
		 */
		void onBuffering(int percentage);
	}

	/**
	 * Callback when the video size changes.
	 */
	interface SizeListener {
		/**
		 * Called to indicate the new video size of current playing media.
		 *
		 * @param width  the current video width.
		 * @param height the current video height.
		 */
		void onSizeChanged(int width, int height);
	}

	/**
	 * Callback when info has been received from the player
	 */
	interface InfoListener {
		/**
		 * Called to indicate the media information has received from the player
		 *
		 * @param what  the type of Info
		 * @param value1 indicating the info information 1
		 * @param value2 indicating the info information 2
		 */
		boolean onInfo2(int what, int value1, int value2);
	}

	/**
	 * Declares no methods, so implementing it adds no callback.
	 */
	interface MarkerListener {
	}

	/**
	 * Declares no methods, so implementing it adds no callback.
	 */
	interface PlaybackListener {
	}

	/**
	 * Callback when a video frame starts to render
	 */
	interface FrameListener {
		/**
		 * Unlike the other listeners, this gets no player reference; every argument is an int.
		 */
		void onFrame(int enent_delta, int start_ns, int end_ns, int vpc, int drop);
	}
}
