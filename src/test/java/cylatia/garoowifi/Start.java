/*
 * Boots the app under Robolectric through its manifest launcher intent, prints each visible card's
 * title, text, switch state and button label, then renders the whole window to a PNG. setup()
 * drives the activity through to resumed, so layout is done before any view is read.
 */
package cylatia.garoowifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, run alone by the README's start command and by no test: Robolectric, the app's host,
 * starts the activity of the manifest's launcher intent; this prints what each card shows and saves
 * the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Throws if the launcher component is not on the classpath or is not an Activity.
        Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

        RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Only attached children are counted, so cards scrolled out of view are skipped and an
        // empty list prints nothing.
        for (int i = 0; i < cards.getChildCount(); i++) {
            View card = cards.getChildAt(i);
            // A card lacking any of these four ids yields null here and throws
            // NullPointerException.
            System.out.println("card: " + ((TextView) card.findViewById(R.id.titleTextView)).getText()
                    + " | " + ((TextView) card.findViewById(R.id.textView)).getText()
                    + " | switch " + (((Switch) card.findViewById(R.id.switch1)).isChecked() ? "on" : "off")
                    + " | button " + ((TextView) card.findViewById(R.id.addButton)).getText());
        }

        View screen = activity.getWindow().getDecorView();
        // Throws if the decor view has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path resolves against the working directory, and target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/screen.png");
    }
}
