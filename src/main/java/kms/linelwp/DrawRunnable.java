/*
 * Wraps the engine's draw call so its Handler can post each delayed frame.
 */
package kms.linelwp;

class DrawRunnable implements Runnable {
    final LineWallpaperEngine engine;

    DrawRunnable(LineWallpaperEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // Draws one frame; draw reposts this runnable while the wallpaper stays visible.
        engine.draw();
    }
}
