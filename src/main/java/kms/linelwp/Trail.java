/*
 * Moves one bubble along straight runs and keeps its recent positions as a trail. xs and ys hold
 * the history with the newest point last. advance picks a new run when stepsLeft reaches 0, and
 * draw steps the head forward and paints older points fainter. Runs alternate between horizontal
 * and vertical, turn back at the view edges, and head toward BubbleSystem's shared touch point
 * when one is set.
 */
package kms.linelwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class Trail {

	Bitmap image;
	int[] xs;
	int[] ys;
	int dirX;
	int dirY;
	int speed;
	int stepsLeft = 0;
	Paint paint;
	boolean wrapped = false;

	public Trail(Bitmap image, int speed, int viewWidth, int viewHeight) {
		this.image = image;
		this.speed = speed;

		// Half the time dirX stays 0, so advance makes the first run horizontal. Otherwise dirX is
		// set and the first run is vertical.
		if (new Random().nextInt(2) == 0) {
			if (new Random().nextInt(2) == 0)
				dirX = 1;
			else
				dirX = -1;
		} // if
		// Holds (5 to 9) * width / 10 / speed points, e.g. width 720 and speed 5 give 72 to 129.
		// The speed must be non-zero and the result at least 1.
		xs = new int[((new Random().nextInt(5) + 5) * viewWidth / 10 / speed)];
		ys = new int[xs.length];
		// Only the head gets a random start; the other entries stay 0 until shifts carry the head
		// into them.
		xs[xs.length - 1] = new Random().nextInt(viewWidth);
		ys[xs.length - 1] = new Random().nextInt(viewHeight);
		// With stepsLeft at 0, this call picks the first run and takes one step.
		advance(viewWidth, viewHeight);
		paint = new Paint();
	} // Trail(Bitmap, int, int, int)

	/* Picks a new direction once the current run is used up. */
	private void advance(int viewWidth, int viewHeight) {
		// Returns at once mid-run; draw calls this on every step.
		if (stepsLeft != 0) {
			return;
		}

		int i;
		for (i = 0; i < xs.length - 1; i++) {
			xs[i] = xs[i + 1];
			ys[i] = ys[i + 1];
		} // for

		if (BubbleSystem.touchX == -1) {
			// For width 720, runs last 24 to 59 steps without a touch and 7 to 42 with one.
			// viewWidth / 20 must be at least 1 for nextInt.
			stepsLeft = new Random().nextInt(viewWidth / 20) + viewWidth / 30;
		} else {
			stepsLeft = new Random().nextInt(viewWidth / 20) + viewWidth / 100;
		}

		if (dirX == 0) {
			if (new Random().nextInt(2) == 0)
				dirX = 1;
			else
				dirX = -1;
			// The edge checks override the random choice, and the touch rule overrides both.
			if (xs[xs.length - 1] < 0)
				dirX = 1;
			if (xs[xs.length - 1] > viewWidth)
				dirX = -1;
			if (BubbleSystem.touchX != -1) {
				if (xs[xs.length - 1] < BubbleSystem.touchX)
					dirX = 1;
				else
					dirX = -1;
			}
			// Clearing the other axis keeps the run purely horizontal; the else branch likewise
			// clears dirX.
			dirY = 0;
		} else {
			if (new Random().nextInt(2) == 0)
				dirY = 1;
			else
				dirY = -1;
			if (ys[ys.length - 1] < 0)
				dirY = 1;
			if (ys[ys.length - 1] > viewHeight)
				dirY = -1;
			if (BubbleSystem.touchY != -1) {
				if (ys[ys.length - 1] < BubbleSystem.touchY)
					dirY = 1;
				else
					dirY = -1;
			}
			dirX = 0;
		} // else

		xs[xs.length - 1] += dirX * speed;
		ys[xs.length - 1] += dirY * speed;
	} // advance(int, int)

	public void setSpeed(int speed) {
		this.speed = speed;
	} // setSpeed(int)

	public void draw(Canvas canvas) {
		int i;

		// With a touch active, each frame moves three steps instead of one.
		int stepsPerFrame = 3;
		if (BubbleSystem.touchX == -1)
			stepsPerFrame = 1;
		for (int step = 0; step < stepsPerFrame; step++) {
			advance(canvas.getWidth(), canvas.getHeight());
			for (i = 0; i < xs.length - 1; i++) {
				xs[i] = xs[i + 1];
				ys[i] = ys[i + 1];
			} // for
			// After the shift loop, i equals xs.length - 1, so these lines move the head.
			xs[i] += dirX * speed;
			ys[i] += dirY * speed;
			stepsLeft--;
		} // for

		for (i = xs.length - 1; i >= 0; i--) {

			// The head is always drawn. An older point is drawn only when its horizontal gap to
			// the next newer point is at most speed.
			if (i == xs.length - 1
					|| (Math.abs(xs[i] - xs[i + 1]) <= speed && Math
							.abs(xs[i] - xs[i + 1]) <= speed)) {
				// The alpha fades from head to tail. With 72 points, the head gets 71*255/72 = 251
				// and the oldest point gets 0.
				paint.setAlpha(i * 255 / xs.length);
				// Centers the bubble bitmap on the point.
				canvas.drawBitmap(image, xs[i] - image.getWidth() / 2, ys[i]
						- image.getHeight() / 2, paint);
			}
		} // for
	} // draw(Canvas)

} // Trail
