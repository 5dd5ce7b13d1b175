package cneb.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import cneb.app.AppTest;
import cneb.app.Host;
import cneb.app.R;
import cneb.app.entity.DetailEntity;
import cneb.app.utils.PageTools;

import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzKepuShots extends AppTest {
    static void shot(View root, String name) throws Exception {
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/shots", name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void shots() throws Exception {
        new File("/tmp/shots").mkdirs();
        TabKepuActivity a = Robolectric.buildActivity(TabKepuActivity.class).setup().get();
        Host.settle(300);
        shot(a.getWindow().getDecorView(), "kepu0");
        ((ViewPager) a.findViewById(R.id.kepuViewPager)).setCurrentItem(1);
        Host.settle(2000);
        shot(a.getWindow().getDecorView(), "kepu1");
        a.findViewById(R.id.llRightTv).performClick();
        Host.settle(300);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View c = pop.getContentView();
        c.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        c.layout(0, 0, 480, c.getMeasuredHeight());
        shot(c, "filter");
        DbUtils db = DbUtils.create(a);
        db.deleteAll(DetailEntity.class);
        DetailEntity e = new DetailEntity();
        e.setId("X1"); e.setType("arti"); e.setTitle("四川九寨沟县发生7.0级地震"); e.setBrief("中国地震台网正式测定"); e.setPageId("PAGE1409369001114938");
        e.setPublishdate("2017-08-08 21:19:46");
        db.save(e);
        Activity s = Robolectric.buildActivity(SelfCollectActivity.class).setup().get();
        Host.settle(500);
        shot(s.getWindow().getDecorView(), "collect");
        s.findViewById(R.id.toolbar_right_tv).performClick();
        Host.settle(300);
        shot(s.getWindow().getDecorView(), "collect-edit");
        db.deleteAll(DetailEntity.class);
        s = Robolectric.buildActivity(SelfCollectActivity.class).setup().get();
        Host.settle(300);
        shot(s.getWindow().getDecorView(), "collect-empty");
    }
}
