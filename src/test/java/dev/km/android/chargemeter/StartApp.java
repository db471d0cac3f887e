package dev.km.android.chargemeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import dev.km.android.chargemeter.Activities.MainActivity;

/**
 * Starts the app in Robolectric, its host here: the real App, then MainActivity on a device whose
 * battery charges at 1500 mA. Prints the texts of the main screen and writes its picture to
 * target/main-screen.png. Not a test (surefire does not pick it up by name); README says how to
 * run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        TestDevice.battery(1_500_000, 3_000_000, 75);
        TestDevice.batteryChanged(BatteryManager.BATTERY_STATUS_CHARGING, 75, 3_000_000);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = main.getWindow().getDecorView();
        printTexts(screen);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: target/main-screen.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown())
            System.out.println(((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
