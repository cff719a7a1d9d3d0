package com.norlevan.videoplayer;

/**
 * Mode flags combined with bitwise OR; each constant owns one bit.
 */
public class Global
{
	// constantes
	public static final int FI_WAIT       = (1 <<  0); // 000...01 Wait video to end
	public static final int FI_ESC        = (1 <<  1); // 000...10 Stop with escape touche
	public static final int FI_WIN        = (1 <<  2); // 000..100 Play full screen
	public static final int FI_LOOP       = (1 <<  3); // 000..1000 Infinite looping
	/**
	 * Bit 5 here and bit 4 for FI_SYNC, so the declaration order does not follow bit order.
	 */
	public static final int FI_GREENKEY   = (1 <<  5); // 000..100000 Use green key (chromakey)
	public static final int FI_SYNC       = (1 <<  4); // 000..10000 Chromakey synchronisation mode
	public static final int FI_PAUSE      = (1 <<  6); // Pause
	public static final int FI_PLAY       = (1 <<  7); // Play

	public static final int FI_RECORD     = (1 <<  8); // Enr. video file
	public static final int FI_WEBCAM     = (1 <<  9); // Webcam

	/**
	 * Bits 10 to 16 continue the same single-bit scheme; a new flag needs an unused bit.
	 */
	public static final int FI_STRETCH   = (1 << 10); // Stretching

	public static final int FI_PAUSEEND  = (1 << 11); // Pause at the end

	public static final int FI_WEB       = (1 << 12); // Open internet
	public static final int FI_YOUTUBE   = (1 << 13); // Open Youtube video
	public static final int FI_YOUTUBE_HD= (1 << 14); // open Youtube Video HD
	public static final int FI_YOUTUBE_SD= (1 << 15); // open Youtube Video SD

	public static final int FI_GSTREAMER   = (1 << 16); // Use Gstreamer
}
