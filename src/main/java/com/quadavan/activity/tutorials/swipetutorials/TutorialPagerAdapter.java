/*
 * Supplies one PageFragment per tutorial unit to a ViewPager, with fragments cached by position.
 * The finish listener, video callback, page style and activity data are held in static fields so
 * the static nested PageFragment can read them. Each new adapter therefore overwrites them for
 * every fragment. getItem passes the tutorial and position in an arguments bundle, and
 * onCreateView reads them back to show either an image or a video. The adapter also remembers the
 * latest video page so getVideoPosition can report its playback position.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.quadavan.BKEventTracker;
import com.quadavan.R;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activity.tutorials.TutorialActionLogger;
import com.quadavan.activity.tutorials.TutorialUnit;
import com.quadavan.activity.tutorials.TutorialVideoCallback;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityStatusManager;
import com.quadavan.utils.BKUtilLogger;

import java.io.File;
import java.util.List;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private final Tutorial tutorial;
    /**
     * Static and shared by all pages; the most recent constructor call sets it.
     */
    private static BKSwipeTutorialView.OnTutorialFinishListener finishListener;
    public static TutorialVideoCallback videoListener;
    /**
     * Fragments by page position; getItem reuses an entry rather than building a new fragment.
     */
    private final SparseArray<Fragment> fragments;
    private static int pageStyle;
    public static ActivityData activityData;
    /**
     * The latest video page handed out by getItem. Because the pager also requests neighbouring
     * pages, this can be a page next to the one on screen.
     */
    private PageFragment currentFragment;

    public static final class PageFragment extends Fragment implements View.OnClickListener {

        BKSwipeTutorialFragmentView fragmentView = null;
        Tutorial tutorial = null;
        TutorialUnit tutorialUnit = null;
        List<TutorialUnit> tutorialUnits = null;

        @Override
        public void onClick(View v) {
            Activity activity = getActivity();
            // Tapping a page ends the tutorial only when the click behavior is 2, the same value
            // that attaches this listener in onCreateView.
            if (activity != null && tutorial != null && tutorial.getClickBehavior() == 2) {
                TutorialActionLogger.logAction(tutorial,
                        "", activityData);
                // Pending activities are cleared before the hosting activity finishes and the
                // finish listener is told.
                BKEventTracker.getInstance().pendingActivities.clear();
                ActivityStatusManager statusManager = new ActivityStatusManager(getContext());
                statusManager.updateStatus(tutorial.getActivityId(), tutorial.getCampaignId(), false);
                activity.finish();
                if (finishListener != null) {
                    finishListener.onTutorialFinished();
                }
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {
            // Without a container no view is built, and the method returns null.
            if (container != null) {
                fragmentView = new BKSwipeTutorialFragmentView(container.getContext(), pageStyle);
            }
            Bundle bundle = this.getArguments();
            // The arguments come from getItem, so the bundle is expected to hold "tutorial" and
            // "position".
            this.tutorial = (Tutorial) bundle.getSerializable("tutorial");
            int index = bundle.getInt("position");
            if (tutorial != null) {
                tutorialUnits = tutorial.getUnits();
            }
            if (tutorialUnits != null) {
                tutorialUnit = tutorialUnits.get(index);
            }
            int unitType = (tutorialUnit != null) ? tutorialUnit.getMediaType() : 0;
            if (fragmentView != null) {
                fragmentView.setVideoCallback(videoListener);
                fragmentView.setTutorialUnit(tutorialUnit);
                // Media type 0 is shown as an image. The path is the folder, a separator, then the
                // file name, for example "dir" + "/" + "a.png".
                if (unitType == 0) {
                    String path = "";
                    if (tutorial != null) {
                        path = tutorial.getFolderPath();
                    }
                    path += File.separator;
                    path = path + ((tutorialUnit != null) ? tutorialUnit.getFileName() : "");
                    fragmentView.showImage(path, tutorialUnit.getImageOption(), this);
                } else {
                    String imagePath = "";
                    // The extra image for a video is used only when the tutorial has a media file
                    // name; otherwise "" is passed.
                    if (!TextUtils.isEmpty(tutorial.getMediaFileName())) {
                        imagePath = ((tutorial != null) ? tutorial.getFolderPath() : "");
                        imagePath = imagePath + File.separator + tutorial.getMediaFileName();
                    }
                    fragmentView.showVideo(tutorialUnit.getVideoSource(), tutorialUnit.getVideoOptions(), imagePath,
                            tutorial.getPlaybackMode());
                }
            }
            if (tutorial != null && tutorial.getClickBehavior() == 2) {
                fragmentView.setOnClickListener(this);
            }
            return fragmentView;
        }

        @Override
        public void onPause() {
            super.onPause();
            // It looks for the video view by id and only logs when one exists.
            View view = fragmentView.findViewById(R.id.TUTORIAL_VIDEO_VIEW_ID);
            if (view != null) {
                BKUtilLogger.showInfoLog("bk_test", "video page : onPause");
            }
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
        }

    }

    public TutorialPagerAdapter(FragmentManager fragmentManager, Tutorial tutorial,
            int style, ActivityData activityData,
            BKSwipeTutorialView.OnTutorialFinishListener finishListener) {
        super(fragmentManager);
        this.tutorial = tutorial;
        pageStyle = style;
        TutorialPagerAdapter.activityData = activityData;
        TutorialPagerAdapter.finishListener = finishListener;
        BKUtilLogger.showErrorLog("BKTutorialPagerAdapter", "BKTutorialPagerAdapter contrsuctor");
        fragments = new SparseArray<Fragment>();
    }

    public int getVideoPosition() {
        if (currentFragment == null) {
            // Returns 0 until a video page has been handed out.
            return 0;
        }
        return currentFragment.fragmentView.getVideoCurrentPosition();
    }

    @Override
    public int getCount() {
        // The page count equals the number of tutorial units.
        return tutorial.getUnits().size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("tutorial", tutorial);
            bundle.putInt("position", position);
            fragment = new PageFragment();
            fragment.setArguments(bundle);
            fragments.put(position, fragment);
        }

        TutorialUnit unit = (tutorial.getUnits()).get(
                position);
        // Only units whose media type is not 0, meaning video pages, become currentFragment.
        if (unit != null && unit.getMediaType() != 0) {
            currentFragment = (PageFragment) fragment;
        }

        return fragment;
    }

    public void setVideoListener(TutorialVideoCallback listener) {
        videoListener = listener;
    }

}
