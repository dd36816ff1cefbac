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
	 * Callback when the playback is completed (taken by setOnCompletionListener)
	 */
	interface PrepareListener {
		/**
		 * Called when the end of a media source has been reached during playback
		 *
		 * @param pc          the MultiPlayer, or null from a decoder player
		 * @param decoderType the decoder that played
		 */
		void onPrepared(MultiPlayer pc, int decoderType);
	}

	/**
	 * Callback when the player is prepared (taken by setOnPreparedListener)
	 */
	interface CompletionListener {
		/**
		 * Called when the player prepared.
		 *
		 * @param pc          the MultiPlayer, or null from a decoder player
		 * @param decoderType the decoder that prepared
		 */
		void onCompletion(MultiPlayer pc, int decoderType);
	}

	/**
	 * Callback when info has been received from the player (taken by setOnInfoListener)
	 */
	interface ErrorListener {
		/**
		 * Called to indicate the media information has received from the player
		 *
		 * @param decoderType the decoder that sent the info
		 * @param what        the type of Info
		 * @param extra       the extra code of the info
		 * @return whether the info is handled
		 */
		boolean onError(int decoderType, int what, int extra);
	}

	/**
	 * Callback when a seek has completed (taken by setOnSeekCompleteListener)
	 */
	interface BufferListener {
		/**
		 * Called when a seek operation has completed
		 *
		 * @param decoderType the decoder that seeked
		 */
		void onBuffering(int decoderType);
	}

	/**
	 * Callback when playback buffering (taken by setOnBufferingUpdateListener)
	 */
	interface SizeListener {
		/**
		 * Called to indicate the buffering information of current media source
		 *
		 * @param decoderType the decoder that buffers
		 * @param percent     the buffer fullness as the decoder reports it
		 */
		void onSizeChanged(int decoderType, int percent);
	}

	/**
	 * Callback when an error occurs (taken by setOnErrorListener)
	 */
	interface InfoListener {
		/**
		 * Called when an error occurs while player is playing
		 *
		 * @param decoderType the decoder that encountered the error
		 * @param what        the type of the error
		 * @param extra       the extra code of the error
		 * @return whether the error is handled
		 */
		boolean onInfo2(int decoderType, int what, int extra);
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
	 * Callback when the video size changes (taken by setOnVideoSizeChangedListener)
	 */
	interface FrameListener {
		/**
		 * Unlike the other listeners, this gets no player reference; every argument is an int.
		 * sarNum and sarDen give the sample aspect ratio, 0 when the decoder does not report it.
		 */
		void onFrame(int decoderType, int width, int height, int sarNum, int sarDen);
	}
}
