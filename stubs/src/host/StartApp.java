package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zennevel.quran.murajaah.IndexActivity;
import com.zennevel.quran.murajaah.MainActivity;
import com.zennevel.quran.murajaah.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): the host launches the app's launcher, the user taps "Index",
 * and what the index screen then shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Activity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        launcher.findViewById(R.id.bIndex).performClick();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, started).setup().get();
        RecyclerView list = index.findViewById(R.id.rv_index);
        Host.waitFor(() -> list.getChildCount() > 0);

        System.out.println("== " + index.getTitle() + " ==");
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println(texts(list.getChildAt(i), new StringBuilder()));
        }
    }

    private static StringBuilder texts(View view, StringBuilder line) {
        if (view instanceof TextView) {
            line.append(line.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
        return line;
    }
}
