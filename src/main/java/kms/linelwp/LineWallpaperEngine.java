package kms.linelwp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

class LineWallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    final WPService service;
    private boolean visible = false;
    private final Handler handler = new Handler();
    private final Runnable drawRunnable = new DrawRunnable(this);

    Paint paint = new Paint();

    private SharedPreferences prefs;

    LineWallpaperEngine(WPService service) {
        // Engine is an inner class of WallpaperService, so the outer instance is supplied explicitly
        service.super();
        this.service = service;
        prefs = service.getSharedPreferences("myPrefs", Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // Runs the listener once with a null key to load the initial settings, which also sets
        // settingsChanged so the first frame applies them.
        onSharedPreferenceChanged(prefs, null);
        setTouchEventsEnabled(true);
    }

    final void draw() {
        SurfaceHolder holder = getSurfaceHolder();

        Canvas c = null;
        try {
            c = holder.lockCanvas();
            if (c != null) {
                loadBackgrounds(c.getWidth(), c.getHeight());
                //bubbleSys 초기화
                if (service.bubbleSystem == null) {
                    // Created once, on the first locked canvas. Its height is 1.5 times the
                    // canvas, so a 1920-pixel canvas gives 2880. Count is densityLevel times 2, so
                    // density 3 gives 6.
                    service.bubbleSystem = new BubbleSystem((int) (service.densityLevel * 2.0f), service.speedLevel, c.getWidth(), (int) (c.getHeight() * 1.5f));
                }

                paint.setColor(Color.BLACK);
                paint.setAlpha(255);
                // backgroundIndex comes from the "background" setting and must be 0 to 9, because ten
                // bitmaps are loaded.
                c.drawBitmap(service.backgrounds.get(service.backgroundIndex), 0, 0, paint);
                service.bubbleSystem.draw(c);

                // A settings change only sets settingsChanged. The existing system picks up the new count
                // and speed here, after the frame is drawn.
                if (service.settingsChanged) {
                    service.bubbleSystem.setCount((int) (service.densityLevel * 2.0f));
                    service.bubbleSystem.setSpeed(service.speedLevel);
                    service.settingsChanged = false;
                }
            }
        } finally {
            if (c != null) {
                holder.unlockCanvasAndPost(c);
            }
        }

        // Clearing first keeps at most one frame pending, even when draw is called from surface or
        // visibility events. frameDelay is the delay in milliseconds.
        handler.removeCallbacks(drawRunnable);
        if (visible) {
            handler.postDelayed(drawRunnable, service.frameDelay);
        }
    }

    private void loadBackgrounds(int width, int height) {
        // Scaled only once, to the size of the first canvas; later surface sizes reuse these
        // bitmaps.
        if (service.backgrounds.size() == 0) {
            for (int i = 0; i < 10; i++) {
                // Index i loads drawable bg(i+1), so background 0 is bg1.
                int imgResId = service.getResources().getIdentifier("bg" + (i + 1), "drawable", service.getPackageName());
                service.backgrounds.add(Bitmap.createScaledBitmap(BitmapFactory.decodeResource(service.getResources(), imgResId), width, height, true));
            }
        }
    }

    @Override
    public void onCreate(SurfaceHolder holder) {
        super.onCreate(holder);
        setTouchEventsEnabled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        prefs.unregisterOnSharedPreferenceChangeListener(this);
        visible = false;
        handler.removeCallbacks(drawRunnable);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Settings are stored as strings; a non-numeric value throws here.
        service.densityLevel = Integer.valueOf(prefs.getString("density", "1"));
        service.speedLevel = Integer.valueOf(prefs.getString("speed", "1"));
        service.backgroundIndex = Integer.valueOf(prefs.getString("background", "0"));
        Log.e("Background", "Background:" + service.backgroundIndex);
        service.settingsChanged = true;
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        draw();
    }

    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        visible = false;
        handler.removeCallbacks(drawRunnable);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            if (service.bubbleSystem != null) {
                service.bubbleSystem.setTouch((int) event.getX(), (int) event.getY());
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (service.bubbleSystem != null) {
                service.bubbleSystem.setTouch(-1, -1); //인터럽트)
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        if (visible) {
            draw();
        } else {
            handler.removeCallbacks(drawRunnable);
        }
    }
}
