/*
 * Stand-in for the Flutter engine's view, which is not rebuilt here: a plain View whose engine
 * leads through its renderer and native bridge to whether software rendering is on.
 */
package unnamed;

import android.content.Context;
import android.view.View;

public class EngineView extends View {
    public final Engine engine = new Engine();

    public EngineView(Context context, boolean softwareRendering) {
        super(context);
        engine.renderer.jni.softwareRendering = softwareRendering;
    }

    public static class Engine {
        public final Renderer renderer = new Renderer();
    }

    public static class Renderer {
        public final Jni jni = new Jni();
    }

    public static class Jni {
        boolean softwareRendering;

        public boolean getIsSoftwareRenderingEnabled() {
            return softwareRendering;
        }
    }
}
