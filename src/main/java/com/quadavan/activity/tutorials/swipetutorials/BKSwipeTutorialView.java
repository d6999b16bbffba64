package com.quadavan.activity.tutorials.swipetutorials;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.quadavan.activity.survey.SurveyCompletionListener;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.utils.BKUtilLogger;

import java.io.Serializable;

/**
 * The tutorial screen. Its intent carries the activity under "activity" in the "bundle" extra; the
 * pages come from the activity's tutorial, and a button tap finishes the screen.
 */
public class BKSwipeTutorialView extends FragmentActivity {

    /**
     * Told when the user has finished a tutorial.
     */
    public interface OnTutorialFinishListener {
        void onTutorialFinished();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getBundleExtra("bundle");
        Serializable model = bundle != null ? bundle.getSerializable("activity") : null;
        // The pager and its pages take an ActivityData; any other model is treated as missing.
        ActivityData activityData = model instanceof ActivityData ? (ActivityData) model : null;
        Tutorial tutorial = activityData != null ? activityData.getTutorial() : null;
        if (tutorial == null) {
            BKUtilLogger.showDebugLog("bk_test", "tutorial activity or its tutorial is null");
            finish();
            return;
        }

        final BKSwipeTutorialViewPager tutorialView = new BKSwipeTutorialViewPager(this, 0, activityData,
                new SurveyCompletionListener() {
                    @Override
                    public void onComplete() {
                        finish();
                    }
                }, null);
        ViewPager pager = tutorialView.findViewById(tutorialView.getPagerId());
        pager.setAdapter(new TutorialPagerAdapter(getSupportFragmentManager(), tutorial, 0, activityData, null));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tutorialView.setCurrentIndex(position);
            }
        });
        tutorialView.setCurrentIndex(0);
        setContentView(tutorialView);
    }
}
