package com.telvefen.sdls.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.GridView;
import android.widget.TextView;

import com.telvefen.sdls.MainActivity;
import com.telvefen.sdls.R;
import com.telvefen.sdls.TestApp;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemberCenterTest {

    /** The member center tab of the main screen: unread notices mark 通知公告, every item opens its screen. */
    @Test
    public void eachItemOpensItsScreen() throws Exception {
        Map<String, String> screens = new LinkedHashMap<>();
        screens.put("通知公告", "activities.NoticeActivity");
        screens.put("业务培训", "activities.BusinessTrainingActivity");
        screens.put("会员福利", "activities.MemberRewardMainActivity");
        screens.put("人才交流", "activities.PersonExchangeActivity");
        screens.put("专业领域", "activities.ProfessionalFieldActivity");
        screens.put("专业委员会", "activities.ProfessionalBoardActivity");
        screens.put("办事指南", "activities.MemberGuideActivity");
        screens.put("法规检索", "lawsearch");
        TestApp.servers();
        assertTrue(TestApp.until(TestApp.login("10", "zhangwei", "Lawyer@2026")::isFinishing));
        MainActivity main = TestApp.start(MainActivity.class);
        main.findViewById(R.id.rb_member_center).performClick();
        TestApp.idle(300);
        GridView grid = main.getSupportFragmentManager().findFragmentByTag(MemberCenterFragment.TAG).getView()
                .findViewById(R.id.gv_member_center);
        assertEquals(screens.size(), grid.getChildCount());
        // the seed's notices are all unread for this member: 通知公告 gets the red point
        assertTrue(TestApp.until(() -> ((TextView) grid.getChildAt(0).findViewById(R.id.tv_under_title)).getCompoundDrawables()[2] != null));
        Application app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.tv_under_title);
            String screen = screens.get(label.getText().toString());
            if (i > 0) {
                assertNull(label.getCompoundDrawables()[2]);
            }
            grid.performItemClick(grid.getChildAt(i), i, i);
            Activity opened = TestApp.next();
            assertTrue(label.getText() + " opened " + opened, opened.getClass().getName().contains(screen));
            assertFalse(opened.isFinishing());
            shadowOf(app).clearNextStartedActivities();
        }
    }
}
