/*
 * Shows either the playlist or the lyric view in one area, with setControls keeping exactly one of
 * them enabled. The lyric view wins only when a file is loaded, the item lacks focus, and the
 * lyric file holds lyrics; otherwise the playlist shows. Key code -6 toggles an expanded mode, in
 * which keys go to the playlist and the caption switches between two images. The two
 * skin-dependent images are drawn only while focused and are reloaded on change events.
 */
package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.Coord;
import unnamed.FocusHandler;
import unnamed.KeyHandler;
import unnamed.KeyPress;
import unnamed.KeyListener;
import unnamed.Listener;
import unnamed.Painter;
import unnamed.PointerListener;
import unnamed.ChangeHandler;
import unnamed.FocusListener;
import unnamed.PointerHandler;
import unnamed.Widget;

public final class LyricItem extends Widget implements FocusListener, PointerListener, KeyListener, Listener {
	
	private OffsetImage offsetImage;
	
	private LyricView lyricView;
	
	private PlaylistView playlistView;
	
	private unnamed.ImageBox imageBox;
	
	private Image quitChMusic;
	
	private Image chMusic;
	
	private Image skin;
	
	private boolean expanded;
	
	private boolean loaded;
	
	private SongInfoPanel songInfo;

	public LyricItem(OffsetImage img, PlaylistView view) {
		this.playlistView = view;
		lyricView = new LyricView();
		offsetImage = img;
		imageBox = new unnamed.ImageBox(0, 54);
		loadImages();
		img.setImage(chMusic);

		addHandler(new PointerHandler(this));
		addHandler(new KeyHandler(this));
		addHandler(new FocusHandler(this));
		addHandler(new ChangeHandler(this));
	}
	
	/**
	 * setFrames shows the quit caption while expanded and the normal caption otherwise, so this
	 * must rerun after expanded changes.
	 */
	private void loadImages() {
		skin = AppData.loadImage("/skin/skinch3.png");
		chMusic = AppData.loadImage("/words/chmusic.png");
		quitChMusic = AppData.loadImage("/words/quitchmusic.png");
		imageBox.setImage(skin);
		AppData.setFrames(offsetImage, quitChMusic, chMusic, expanded);
	}

	public final void paint(Painter g) {
		if (hasFocus()) {
			offsetImage.paint(g);
			imageBox.paint(g);
		}
		// An enabled playlist replaces the lyric view completely.
		if (playlistView.isEnabled()) {
			playlistView.paint(g);
			return;
		}
		lyricView.paint(g);
	}
	
	public final boolean pointerPressed(int x, int y) {
		// Taps inside x 0..240, y 0..260 are consumed even when the playlist is disabled.
		if (AppData.isInside(x, y, new int[]{0,54,240,260})) {
			if (playlistView.isEnabled()) playlistView.processEvent(new Coord(x, y));
			return true;
		}
		return false;
	}
	
	public final boolean keyPressed(int keyCode) {
		if (keyCode == -6) {
			expanded = !expanded;
			playlistView.setFocused(expanded);
			loadImages();
			return true;
		}
		// Outside expanded mode, other keys are left for other handlers.
		if (expanded) {
			return playlistView.processEvent(new KeyPress(keyCode));
		}
		return false;
	}
	
	public final void setActive(boolean playing) {
		playlistView.setFocused(playing);
		updateState();
	}
	
	public final void onChange(Object source) {
		loadImages();
		playlistView.loadImages();
	}
	
	public final void setLoaded(boolean loaded) {
		this.loaded = loaded;
		updateState();
	}
	
	private void updateState() {
		if (loaded) {
			if (!hasFocus() && lyricView.hasLyrics()) {
				setControls(false);
				return;
			}
		}
		setControls(true);
	}
	
	private void setControls(boolean flag) {
		lyricView.setEnabled(!flag);
		playlistView.setEnabled(flag);
	}
	
	/**
	 * setListener must have been called first, because songInfo is used without a null check. A
	 * null file still clears the lyric view and the song info.
	 */
	public final void setLyric(Object file) {
		lyricView.loadLyricFile(file);
		if (file != null) playlistView.setSelected(file);
		updateState();
		songInfo.setSong(file, lyricView.getArtist(), lyricView.getAlbum());
	}
	
	public final void seek(long time) {
		if (lyricView.isEnabled()) lyricView.updatePosition(time);
	}
	
	public final void setListener(SongInfoPanel panel) {
		songInfo = panel;
	}
}
