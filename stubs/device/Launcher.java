/*
 * The start: stands in for the device. Robolectric builds Main as Android would launch it; this
 * class connects the store's billing service stand-in to the app's bind, then plays the GL
 * thread's part, which Robolectric lacks: the view's renderer gets its surface at the screen's
 * size, then a few frames. The log goes to standard output.
 * Run it with: mvn -q test -Dtest=Launcher
 */
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.braroria.mahjongtravel.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    private static final int FRAMES = 3;

    @Test
    public void launch() throws Exception {
        ShadowLog.stream = System.out;
        InAppBillingService.connect(RuntimeEnvironment.getApplication());
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        GLSurfaceView.Renderer renderer = renderer(main);
        DisplayMetrics screen = main.getResources().getDisplayMetrics();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, screen.widthPixels, screen.heightPixels);
        for (int i = 0; i < FRAMES; i++) {
            renderer.onDrawFrame(null);
        }
    }

    /** The renderer of the GL view that Main shows, which the GL thread would call. */
    static GLSurfaceView.Renderer renderer(Main main) throws ReflectiveOperationException {
        ViewGroup content = (ViewGroup) main.findViewById(android.R.id.content);
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        return (GLSurfaceView.Renderer) field.get(content.getChildAt(0));
    }
}
