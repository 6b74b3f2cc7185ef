package kms.linelwp;

import android.service.wallpaper.WallpaperService;

import java.util.ArrayList;

public class WPService extends WallpaperService
{

	public boolean enabled = true;
	public boolean paused = false;
	public int bubbleSize = 40;
	int frameCounter = 0;
	int stepSize = 1;
	int sizeLevel = 1;
	ArrayList bubbles = new ArrayList();
	BubbleSystem bubbleSystem = null;

	@Override
	public Engine onCreateEngine()
	{
		return new LineWallpaperEngine(this);
	}

}
