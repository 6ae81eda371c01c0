/*
 * Shows a GPS status icon cut from a strip of six equal frames in gps.png. setStatus picks frame 0
 * for status 1 and frame 5 for -1, each with the animation stopped; any other status starts a
 * Timer that runs SpriteFrameTask every 500 ms. Every status change asks the canvas to repaint.
 * Deactivation stops the timer, and activation restarts it only for status 4.
 */
package unnamed;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class GpsIcon extends Component implements StatusListener
{

	private Sprite sprite = null;

	private Timer timer;

	/**
	 * 状态信息
	 */
	private byte status = -1;

	public GpsIcon()
	{
		this.createSprite();
		this.setStatus((byte) -1);
	}

	private void createSprite()
	{
		Image spriteImage = null;
		try
		{
			// 如果Sprite已创建，则直接返回
			if (sprite == null)
			{
				// gps.png
				spriteImage = Image.createImage("/gps.png");
				int spriteImageWidth = spriteImage.getWidth();
				int spriteImageHeight = spriteImage.getHeight();
				// 六张图片
				sprite = new Sprite(spriteImage, spriteImageWidth / 6,
						spriteImageHeight);
				// 将6张图片按1..6排列
				sprite.setFrameSequence(new int[] { 0, 1, 2, 3, 4, 5 });
				// 将参考点设置在左上
				sprite.defineReferencePixel(0, 0);
				sprite.setPosition(0, 0);
				sprite.setFrame(0);
				sprite.setVisible(true);
			}
		}
		catch (IOException e)
		{
		}
		// If gps.png fails to load, the IOException is swallowed and sprite stays null.
		spriteImage = null;
	}

	public int getSpriteWidth()
	{
		return sprite.getWidth();
	}

	@Override
	protected int[] measureContent(Theme theme, int restrictedWidth,
			int restrictedHeight)
	{
		return new int[] { sprite.getWidth(), sprite.getHeight() };
	}

	@Override
	protected void paintContent(Graphics g, Theme theme, int width, int height,
			boolean hasFocus)
	{
		sprite.paint(g);
	}

	public void setStatus(byte status)
	{
		this.status = status;
		if (status == 1)
		{
			sprite.setFrame(0);
			stopAnimation();
		}
		else if (status == -1)
		{
			sprite.setFrame(5);
			stopAnimation();
		}
		else
		{
			startAnimation();
		}
		if (AppContext.getCanvas() != null)
		{
			AppContext.getCanvas().refresh(false);
		}
	}

	public void onProgress(int status)
	{
		setStatus((byte) status);
	}

	public byte getStatus()
	{
		return status;
	}

	private void startAnimation()
	{
		// The null check keeps repeated calls from starting a second timer.
		if (timer == null)
		{
			timer = new Timer();
			timer.schedule(new SpriteFrameTask(this), 0, 500);
		}
	}

	private void stopAnimation()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDeactivated()
	{
		stopAnimation();
		super.onDeactivated();
	}

	@Override
	protected void onActivated()
	{
		if (status == 4)
		{
			startAnimation();
		}
		super.onActivated();
	}

	/**
	 * 子类实现重写方法来处理键事件
	 * 
	 * @param keyCode
	 *            键值，1时置为已定位状态
	 */
	public void handleKey(int keyCode)
	{
		// Key events are ignored while status is -1; key 1 sets status 1, and any other key sets
		// status 4.
		if (status != -1)
		{
			if (keyCode == 1)
			{
				setStatus((byte) 1);
			}
			else
			{
				setStatus((byte) 4);
			}
		}
	}

	@Override
	public void onResult(GpsData result)
	{
	}

	static Sprite getSprite(GpsIcon icon)
	{
		return icon.sprite;
	}
}
