package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.gui.anim.Animateable;
import com.weltaza.astrq.gui.anim.AnimateableSet;
import com.weltaza.astrq.json.JsonArray;
import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.JsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessListAndAnimateableTest {

    @Test
    public void processRowsShowTheirInfoAndAnimationsSurviveTheirJson() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> clicked = new ArrayList<>();
        ProcessListAdapter<ProcessInfo> adapter = new ProcessListAdapter<>(activity, new ProcessListAdapter.ProcessItemListener() {
            public void onItemClick(View v, int position) {
                clicked.add(position);
            }

            public boolean onItemLongClick(View v, int position) {
                return false;
            }
        });
        ProcessInfo info = new ProcessInfo();
        info.icon = new ColorDrawable(0xFF00FF00);
        info.name = "com.example.mail";
        info.pid = 4242;
        info.cpuUsage = 0.126;
        info.memoryUsage = 3 * 1048576;
        adapter.add(new ProcessInfo());
        adapter.add(info);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("com.example.mail", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("PID: 4242 CPU: 13 MEM: 3.00 MB", ((TextView) row.findViewById(R.id.tv_details)).getText().toString());
        assertEquals(info.icon, row.findViewById(R.id.iv_icon).getBackground());
        row.performClick();
        assertEquals("[1]", clicked.toString());

        JsonBundle bundle = new JsonBundle();
        bundle.putString("type", "translate");
        bundle.putString("repeat_count", "infinite");
        bundle.putString("repeat_mode", "reverse");
        bundle.putString("interpolator_type", "bounce_interpolator");
        bundle.putBoolean("fill_enabled", true);
        bundle.putBoolean("fill_before", false);
        bundle.putBoolean("fill_after", true);
        bundle.putString("duration", "short");
        bundle.putNumber("start_offset", 250L);
        bundle.putNumber("from_x", 0.25f);
        bundle.putNumber("from_y", -1.5f);
        bundle.putNumber("to_x", 1f);
        bundle.putNumber("to_y", 0f);
        bundle.putNumber("pivot_x", 0.5f);
        bundle.putNumber("pivot_y", 0.75f);
        Animateable slide = Animateable.PACKER.fromBundle(bundle);
        JsonArray children = new JsonArray();
        children.add(slide);
        JsonBundle setBundle = new JsonBundle();
        setBundle.putArray("animateables", children);
        setBundle.putBoolean("share_interpolators", true);
        String text = JsonMapper.toJson(AnimateableSet.PACKER.fromBundle(setBundle)).toString();
        assertTrue(text, text.contains("\"share_interpolators\":true"));
        AnimateableSet back = (AnimateableSet) JsonMapper.fromJson(text);
        assertEquals(text, JsonMapper.toJson(back).toString());
        JsonBundle child = AnimateableSet.PACKER.toBundle(back).getArray("animateables", null).getBundle(0, null);
        assertEquals(JsonMapper.toJson(slide).toString(), JsonMapper.toJson(Animateable.PACKER.fromBundle(child)).toString());
        assertEquals(bundle.toString(), Animateable.PACKER.toBundle(slide).toString());
    }
}
