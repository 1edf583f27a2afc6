/*
 * Checks that screens and list rows are built from the right layouts. allInjected scans an
 * object's own declared fields and fails on any @ViewInject field left null. The helper is applied
 * to a member activity started after login and to a fragment whose view is inflated by hand. A
 * lawyer search row is built from a Gson-parsed SingleLawyer and its three text fields are
 * checked. The judicial list is opened with keyword extras, and the test waits for rows whose
 * titles contain the keyword.
 */
package com.telvefen.sdls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.ralmeren.lawsearch.JudicialActivity;
import com.telvefen.sdls.activities.MemberLawyerInfoActivity;
import com.telvefen.sdls.adapters.LawyerSearchListAdapter;
import com.telvefen.sdls.fragment.personexchange.EmployInforFragment;
import com.telvefen.sdls.model.SingleLawyer;

import java.lang.reflect.Field;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every @ViewInject field got its view (the injection sets a field only from a view of its type). */
    private static void allInjected(Object screen) throws IllegalAccessException {
        // getDeclaredFields returns only the class's own fields, so injected fields of a
        // superclass are not checked.
        for (Field f : screen.getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(ViewInject.class)) {
                // Injected fields may be private, so reflection access must be opened before
                // reading them.
                f.setAccessible(true);
                // The failure message names class and field, so a missing view points straight at
                // its field.
                assertNotNull(screen.getClass().getSimpleName() + "." + f.getName(), f.get(screen));
            }
        }
    }

    @Test
    public void activityAndFragmentGetEveryInjectedView() throws Exception {
        TestApp.servers();
        TestApp.login("10", "zhangwei", "Lawyer@2026");
        // Started after login, because the member screen is built for a logged-in user.
        MemberLawyerInfoActivity info = TestApp.start(MemberLawyerInfoActivity.class);
        allInjected(info);

        // newInstance alone builds no views, so initView is called before the fields are checked.
        EmployInforFragment employ = EmployInforFragment.newInstance();
        View view = employ.initView(LayoutInflater.from(info)); // its list and the list's header
        assertNotNull(view);
        allInjected(employ);
    }

    @Test
    public void lawyerSearchRowShowsItsLawyer() {
        // Gson fills only the fields whose names match these JSON keys, and the other fields keep
        // their defaults.
        SingleLawyer lawyer = new Gson().fromJson(
                "{\"lawname\":\"王明\",\"firmname\":\"京华律师事务所\",\"jstatus\":\"执业\",\"jno\":\"11101200510003\"}",
                SingleLawyer.class);
        // A set-up plain Activity serves as the adapter's context, with one lawyer as its only
        // data.
        LawyerSearchListAdapter adapter = new LawyerSearchListAdapter(
                Robolectric.buildActivity(Activity.class).setup().get(), Collections.singletonList(lawyer));
        // Passing a null convertView forces a new inflation, with a FrameLayout as the parent for
        // layout params.
        View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("王明", ((TextView) row.findViewById(R.id.tv_firstLawyerName)).getText().toString());
        assertEquals("京华律师事务所", ((TextView) row.findViewById(R.id.tv_firstLawyerFirm)).getText().toString());
        assertEquals("执业", ((TextView) row.findViewById(R.id.tv_firstLawyerStatus)).getText().toString());
    }

    @Test
    public void lawSearchResultListAndRows() throws Exception {
        TestApp.servers();
        // The keyword, username and court extras are all supplied, so the list's request can be
        // sent without a login.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JudicialActivity.class)
                .putExtra("keyword", "合同").putExtra("username", "zhangwei").putExtra("court", "999");
        JudicialActivity judicial = TestApp.start(JudicialActivity.class, intent);
        // The title is set from the activity itself, not from the intent.
        assertEquals("司法解释", ((TextView) judicial.findViewById(R.id.search_list_title)).getText().toString());
        ListView list = judicial.findViewById(R.id.lawsListView);
        // Waits for both the adapter and more than one row, since loading is asynchronous.
        assertTrue("rows", TestApp.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1));
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.law_title_s)).getText().toString().contains("合同"));
    }
}
