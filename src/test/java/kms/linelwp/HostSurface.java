/*
 * Gives a wallpaper engine a drawable surface under Robolectric. give builds one over an ARGB
 * bitmap of the requested size and writes it into the engine's mSurfaceHolder field, so the
 * engine's drawing lands in bitmap. Each lockCanvas counts a frame and returns a new canvas on the
 * same bitmap, so tests read frames and pixels afterwards.
 */
package kms.linelwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.robolectric.util.ReflectionHelpers;

/** The wallpaper host's part, which Robolectric leaves out: a surface for the engine, over a bitmap. */
class HostSurface extends BaseSurfaceHolder {
    final Bitmap bitmap;
    int frames;

    private HostSurface(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    static HostSurface give(WallpaperService.Engine engine, int width, int height) {
        HostSurface surface = new HostSurface(width, height);
        // This must run before the engine draws, because drawing reads the holder from this field.
        ReflectionHelpers.setField(engine, "mSurfaceHolder", surface);
        return surface;
    }

    @Override
    public Canvas lockCanvas() {
        frames++;
        return new Canvas(bitmap);
    }

    /**
     * Nothing needs posting, because the bitmap already holds what the canvas drew.
     */
    @Override
    public void unlockCanvasAndPost(Canvas canvas) {
    }

    @Override
    public boolean onAllowLockCanvas() {
        // Always allowing the lock lets lockCanvas run whenever the engine asks for it.
        return true;
    }

    @Override
    public void onRelayoutContainer() {
    }

    @Override
    public void onUpdateSurface() {
    }

    @Override
    public void setKeepScreenOn(boolean screenOn) {
    }

    @Override
    public boolean isCreating() {
        return false;
    }
}
