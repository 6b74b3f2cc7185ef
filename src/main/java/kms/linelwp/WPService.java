/*
 * Live wallpaper service that gives each engine request a new LineWallpaperEngine built with this
 * service. It holds settings fields that start at level 1, with no BubbleSystem yet.
 */
package kms.linelwp;

import android.graphics.Bitmap;
import android.service.wallpaper.WallpaperService;

import java.util.ArrayList;

public class WPService extends WallpaperService
{

	public boolean enabled = true;
	public boolean settingsChanged = false;
	public int frameDelay = 40;
	int backgroundIndex = 0;
	int densityLevel = 1;
	int speedLevel = 1;
	ArrayList<Bitmap> backgrounds = new ArrayList<Bitmap>();
	BubbleSystem bubbleSystem = null;

	@Override
	public Engine onCreateEngine()
	{
		return new LineWallpaperEngine(this);
	}

}
