package com.quadavan.activity.tutorials.swipetutorials;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.BKAbsActivity;
import com.quadavan.activity.survey.SurveyCompletionListener;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.utils.BKUtilLogger;

import java.io.Serializable;

/**
 * The tutorial screen. Its intent carries the activity under "activity" in the "bundle" extra; the
 * pages come from the activity's tutorial, a button tap finishes the screen, and so does the
 * "<package>.removetutorial" broadcast of QuadaVan.removeTutorial.
 */
public class BKSwipeTutorialView extends BKAbsActivity {

    /**
     * Told when the user has finished a tutorial.
     */
    public interface OnTutorialFinishListener {
        void onTutorialFinished();
    }

    private final BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any early finish, so the unregister in onDestroy always has a matching
        // registration.
        LocalBroadcastManager.getInstance(this).registerReceiver(removeReceiver, new IntentFilter(getPackageName() + ".removetutorial"));

        Bundle bundle = getIntent().getBundleExtra("bundle");
        Serializable model = bundle != null ? bundle.getSerializable("activity") : null;
        // The pager and its pages take an ActivityData; any other model is treated as missing.
        ActivityData activityData = model instanceof ActivityData ? (ActivityData) model : null;
        Tutorial tutorial = activityData != null ? activityData.getTutorial() : null;
        if (tutorial == null) {
            BKUtilLogger.showDebugLog("bk_test", "tutorial activity or its tutorial is null");
            // Without a tutorial the screen closes without setting any content.
            finish();
            return;
        }
        // activityModel is set only once a tutorial is present.
        activityModel = activityData;

        final BKSwipeTutorialViewPager tutorialView = new BKSwipeTutorialViewPager(this, 0, activityData,
                new SurveyCompletionListener() {
                    @Override
                    public void onComplete() {
                        finish();
                    }
                }, null);
        // Looked up by the id the tutorial view reports, so the adapter goes on that view's own
        // pager.
        ViewPager pager = tutorialView.findViewById(tutorialView.getPagerId());
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), tutorial, 0, activityData, null));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tutorialView.setCurrentIndex(position);
            }
        });
        // Starts the view on the first page. Later pages come from onPageSelected.
        tutorialView.setCurrentIndex(0);
        setContentView(tutorialView);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no removetutorial broadcast reaches finish after
        // this point.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeReceiver);
        super.onDestroy();
    }
}
