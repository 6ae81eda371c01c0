package com.renvitia.newlyricitem;

import javax.microedition.lcdui.Image;

import unnamed.ItemBase;
import unnamed.KeyEventHandler;
import unnamed.KeyPress;
import unnamed.KeyReceiver;
import unnamed.Listener;
import unnamed.Painter;
import unnamed.PointerListener;
import unnamed.StateEventHandler;
import unnamed.StateListener;
import unnamed.bk;
import unnamed.n;

public final class LyricItem extends ItemBase implements StateListener, PointerListener, KeyReceiver, Listener {
	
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

		setEventHandler(new n(this));
		setEventHandler(new KeyEventHandler(this));
		setEventHandler(new bk(this));
		setEventHandler(new StateEventHandler(this));
	}
	
	private void loadImages() {
		skin = AppData.loadImage("/skin/skinch3.png");
		chMusic = AppData.loadImage("/words/chmusic.png");
		quitChMusic = AppData.loadImage("/words/quitchmusic.png");
		imageBox.setImage(skin);
		AppData.applyToggleImage(offsetImage, quitChMusic, chMusic, expanded);
	}

	public final void paint(Painter g) {
		if (isShowing()) {
			offsetImage.paint(g);
			imageBox.paint(g);
		}
		if (playlistView.isEnabled()) {
			playlistView.paint(g);
			return;
		}
		lyricView.paintLyrics(g);
	}
	
	public final boolean pointerPressed(int x, int y) {
		if (AppData.isInside(x, y, new int[]{0,54,240,260})) {
			return true;
		}
		return false;
	}
	
	public final boolean keyPressed(int keyCode) {
		if (keyCode == -6) {
			expanded = !expanded;
			playlistView.tryFocus(expanded);
			loadImages();
			return true;
		}
		if (expanded) {
			return playlistView.dispatchEvent(new KeyPress(keyCode));
		}
		return false;
	}
	
	public final void setPlaying(boolean playing) {
		playlistView.tryFocus(playing);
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
			if (!isShowing() && lyricView.hasLyrics()) {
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
	
	public final void setLyric(Object file) {
		lyricView.loadLyricFile(file);
		if (file != null) playlistView.setCurrentFile(file);
		updateState();
		songInfo.setSong(file, lyricView.getLyricText(), lyricView.getDisplayText());
	}
	
	public final void seek(long time) {
		if (lyricView.isEnabled()) lyricView.updatePosition(time);
	}
	
	public final void setListener(SongInfoPanel panel) {
		songInfo = panel;
	}
}
