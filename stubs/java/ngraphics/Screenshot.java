package ngraphics;

/**
 * Stand-in renderer's own door (stubs/ngraphics.c), not part of the game: writes the last frame
 * that the renderer painted as a PNG of the logical screen.
 */
public final class Screenshot {
	public static native boolean save(String path);
}
