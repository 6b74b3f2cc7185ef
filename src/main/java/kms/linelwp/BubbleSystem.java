/*
 * Keeps a list of Trail objects and maps settings levels to trail count and speed, where level 1
 * gives the minimum and level 10 the maximum. draw just asks each trail to draw itself. The static
 * touchX and touchY are read by every Trail, with -1 meaning no touch, so setTouch steers all
 * trails at once. Each trail gets its own bubble bitmap, width/20 pixels across, colored by
 * cycling through the six colors.
 */
package kms.linelwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BubbleSystem {

	/**
	 * Static, so the touch point is shared by all instances and survives the creation of a new
	 * BubbleSystem.
	 */
	public static int touchX = -1;
	public static int touchY = -1;

	/**
	 * Used for trails created later; setSpeed also pushes it to the existing ones.
	 */
	int currentSpeed;

	List<Trail> trails = new ArrayList<Trail>();
	public int minSpeed = 5;
	public int maxSpeed = 20;
	public int minCount = 3;
	public int maxCount = 30;

	Canvas canvas;
	int[] colors = { Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
			Color.BLUE, Color.MAGENTA };
	int width;
	int height;

	public BubbleSystem(int initialCountLevel, int initialSpeedLevel,
			int viewWidth, int viewHeight) {

		int i;

		this.width = viewWidth;
		this.height = viewHeight;

		// setSpeed has to run before setCount, so that the trails created in setCount get this
		// level's speed instead of 0.
		setSpeed(initialSpeedLevel);
		setCount(initialCountLevel);

		Paint paint = new Paint();

		// Adds initialCountLevel trails on top of those setCount created, e.g. level 1 yields 3 +
		// 1 = 4 trails. The next setCount call brings the count back to its formula.
		for (i = 0; i < initialCountLevel; i++) {
			Bitmap bgBitmap = Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888);
			Canvas bgCanvas = new Canvas(bgBitmap);
			paint.setColor(Color.argb(255, new Random().nextInt(255),
					new Random().nextInt(255), new Random().nextInt(255)));
			bgCanvas.drawCircle(3, 3, 3, paint);
			trails.add(new Trail(makeBubbleBitmap(i % colors.length,
					viewWidth / 20), currentSpeed, viewWidth, viewHeight));
		} // for

	} // BubbleSystem(int, int, int, int)

	/* Builds a colored image for the bubbles. */
	private Bitmap makeBubbleBitmap(int colorIndex, int diameter) {
		// The diameter must be at least 1, i.e. a view width of 20 or more, or createBitmap
		// throws.
		Bitmap bitmap = Bitmap.createBitmap(diameter, diameter,
				Bitmap.Config.ARGB_8888);
		// Overwrites the shared canvas field on every call.
		canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(colors[colorIndex]);
		paint.setAlpha(150);
		// Draws a translucent colored disc, a dark center dot and four dots at the quarter points.
		// For diameter 36 these are at (9,18), (18,9), (27,18) and (18,27).
		canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);
		paint.setColor(Color.BLACK);
		paint.setAlpha(100);

		canvas.drawCircle(diameter / 2, diameter / 2, 3, paint);

		canvas.drawCircle(diameter / 4, diameter / 2, 2, paint);
		canvas.drawCircle(diameter / 2, diameter / 4, 2, paint);
		canvas.drawCircle(diameter * 3 / 4, diameter / 2, 2, paint);
		canvas.drawCircle(diameter / 2, diameter * 3 / 4, 2, paint);
		return bitmap;
	} // makeBubbleBitmap(int, int)

	/* Sets the number of trails. */
	public void setCount(int countLevel) {
		// Level 1 gives 3, level 4 gives 3 + 81/9 = 12, and level 10 gives 30. Levels above 10 go
		// past maxCount.
		int newCount = (int) (minCount + (maxCount - minCount)
				* (countLevel - 1) / 9f);
		if (newCount > trails.size()) {
			int i;
			for (i = this.trails.size(); i < newCount; i++) {
				trails.add(new Trail(makeBubbleBitmap(i % colors.length,
						width / 20), currentSpeed, width, height));
			} // for
		} else {
			int i;
			// Removes from the front, so the oldest trails go first; the loop variable only counts
			// removals.
			for (i = this.trails.size(); i > newCount; i--)
				trails.remove(0);
		} // if
	} // setCount(int)

	public void setTouch(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/* Draws the bubbles. */
	public void draw(Canvas canvas) {
		int i;
		for (i = 0; i < trails.size(); i++)
			trails.get(i).draw(canvas);
	} // draw(Canvas)

	public void setSpeed(int speedLevel) {
		// Level 1 gives 5, level 4 gives 5 + 45/9 = 10, and level 10 gives 20. Existing trails
		// keep the history length they were sized with at their old speed.
		currentSpeed = (int) (minSpeed + (maxSpeed - minSpeed) * (speedLevel - 1)
				/ 9f);
		int i;
		for (i = 0; i < trails.size(); i++) {
			trails.get(i).setSpeed(currentSpeed);
		} // for
	} // setSpeed(int)

} // BubbleSystem
