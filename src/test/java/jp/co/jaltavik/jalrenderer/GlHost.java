package jp.co.jaltavik.jalrenderer;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

/** Does the GL host's part for the globe, as GLSurfaceView's thread would: surface calls and frames. */
public final class GlHost {

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> null);

    private GlHost() {
    }

    public static void surface(GlSurfaceMain view, int width, int height) {
        view.renderer.onSurfaceCreated(GL, null);
        view.renderer.onSurfaceChanged(GL, width, height);
    }

    /** Draws frames until the opening animation has ended (at most maxFrames). */
    public static void drawOpening(GlSurfaceMain view, int maxFrames) {
        for (int i = 0; i < maxFrames && view.renderer.opmFlg; i++) {
            view.renderer.onDrawFrame(GL);
        }
        view.renderer.onDrawFrame(GL);
    }

    public static void drawFrames(GlSurfaceMain view, int frames) {
        for (int i = 0; i < frames; i++) {
            view.renderer.onDrawFrame(GL);
        }
    }

    /** The screen point of a coordinate, as the renderer projects it. */
    public static float[] screenPoint(GlSurfaceMain view, float lat, float lon) {
        return view.renderer.getScreenPoint(lat, lon);
    }

    public static int planes(GlSurfaceMain view) {
        return view.renderer.apxyz.size();
    }

    public static int dots(GlSurfaceMain view) {
        return view.renderer.pinobj.size();
    }
}
