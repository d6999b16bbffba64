/*
 * Shows the inbox as a plain list of titles. fetchInboxInfo fills the adapter and activityIds side
 * by side, so a row's position indexes its activity id, and a tap opens that activity with the
 * tracker's shared activity callback.
 */
package com.quadavan.inbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadavan.BKBaseActivity;
import com.quadavan.BKEventTracker;
import com.quadavan.QuadaVan;
import com.quadavan.callback.BKInboxAccessListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The inbox screen: one row a message; a tap shows that message's activity.
 */
public class BKInboxActivity extends BKBaseActivity {

    /**
     * Parallel to the adapter: index i holds the activity id of list row i.
     */
    private final List<String> activityIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuadaVan.getBKInstance().getActivity(activityIds.get(position), BKEventTracker.getInstance().activityCallback);
            }
        });
        setContentView(list);
        QuadaVan.getBKInstance().fetchInboxInfo(new BKInboxAccessListener() {
            @Override
            public void onMessagesAvailable(List<HashMap<String, Object>> messages) {
                for (HashMap<String, Object> message : messages) {
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> activity = ((List<HashMap<String, Object>>) message.get("activities")).get(0);
                    Object title = activity.get("title");
                    // An empty or missing title falls back to the message name, e.g. title "" with
                    // name "Promo" shows Promo.
                    adapter.add(title == null || title.toString().isEmpty() ? String.valueOf(message.get("name")) : title.toString());
                    activityIds.add(String.valueOf(activity.get("activityId")));
                }
            }
        });
    }
}
