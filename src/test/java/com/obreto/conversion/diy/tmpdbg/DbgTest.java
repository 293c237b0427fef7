package com.obreto.conversion.diy.tmpdbg;

import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.obreto.conversion.diy.AppDriver;
import com.obreto.conversion.diy.activity.MineActivity;
import com.obreto.conversion.diy.ad.TTAdHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import format.conversion.diy.R;

@RunWith(RobolectricTestRunner.class)
public class DbgTest {
    @Test public void a() throws Exception {
        MineActivity mine = AppDriver.launch(MineActivity.class);
        System.out.println("DBG start destroyed=" + mine.isDestroyed());
        ((TextView) mine.findViewById(R.id.tv_personal)).performClick();
        System.out.println("DBG after name click destroyed=" + mine.isDestroyed() + " next=" + AppDriver.nextStarted());
        RecyclerView rows = mine.findViewById(R.id.recycler_mine);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        System.out.println("DBG after row1 destroyed=" + mine.isDestroyed() + " next=" + AppDriver.nextStarted());
        rows.scrollToPosition(5); AppDriver.run(100);
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        System.out.println("DBG after toggle destroyed=" + mine.isDestroyed() + " " + TTAdHelper.isAdNoticeOpen());
    }
    @Test public void b() throws Exception {
        AppDriver.launch(MineActivity.class);
    }
}
