/*
 * Builds the full-screen layout for a swipe tutorial: a ViewPager, a row of action buttons along
 * the bottom, and a row of pagination dots above the buttons. The constructor takes the tutorial
 * from the activity data, adds the pager, and then lets buildLayout add the buttons and dots. Each
 * button click delivers any deeplink, logs the action, marks the activity status, and notifies the
 * survey callback and the finish listener. setCurrentIndex shows the button row only on the last
 * page. slideUp shifts the dots row down and hands off to the slide controller when it reaches its
 * end point.
 */
package com.quadavan.activity.tutorials.swipetutorials;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.BKEventTracker;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.ScreenUtils;
import com.quadavan.activity.survey.SurveyCompletionListener;
import com.quadavan.activity.trivia.TriviaViewUtils;
import com.quadavan.activity.tutorials.SlideController;
import com.quadavan.activity.tutorials.Tutorial;
import com.quadavan.activity.tutorials.TutorialActionLogger;
import com.quadavan.activity.tutorials.TutorialButton;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.activitymanager.ActivityStatusManager;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.BKUtils;
import com.quadavan.utils.ColorUtils;

import java.util.HashMap;
import java.util.List;

public class BKSwipeTutorialViewPager extends RelativeLayout {

    /**
     * Read from activityData in the constructor, so activityData must be non-null. It supplies the
     * pages, buttons, button delay and layout options.
     */
    private final Tutorial tutorial;
    private final SurveyCompletionListener surveyCallback;

    /**
     * Created by buildLayout during construction. setCurrentIndex checks it for null, but
     * setButtonsVisible and updateButtonVisibility do not.
     */
    private RelativeLayout buttonLayout;

    private BKSwipeTutorialView.OnTutorialFinishListener finishListener;
    private ActivityData activityData;
    private SlideController slideController;
    private RelativeLayout slideView;
    /**
     * Starts at 0 and grows by 50 on each slideUp call. getShaderView also reads it.
     */
    private float slideOffsetY;
    /**
     * Only getShaderView reads it, and nothing in this class assigns it, so it stays at 0.
     */
    private float slideOffsetX;
    private int currentIndex;

    public BKSwipeTutorialViewPager(Context context, int style, ActivityData activityData,
                                    SurveyCompletionListener surveyCallback,
                                    BKSwipeTutorialView.OnTutorialFinishListener finishListener) {
        super(context);

        this.tutorial = activityData.getTutorial();
        this.activityData = activityData;
        this.surveyCallback = surveyCallback;
        this.finishListener = finishListener;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        wrapPagerInFrame();
        // The pager is added before buildLayout runs, so the button row and dots, added later,
        // draw on top of it in RelativeLayout child order.
        addView(createPager());
        buildLayout();
    }

    public int getBottomLayoutId() {
        return R.id.TUTORIAL_BOTTOM_SLIDE_LAYOUT_ID;
    }

    /**
     * Each tap moves the dots row one 50-pixel step through slideUp.
     */
    private final OnClickListener slideClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            slideUp();
        }
    };

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getPagerId() {
        return R.id.TUTORIAL_PAGER_LAYOUT_ID;
    }

    /**
     * Builds a 260 by 60 pixel tap target that is offset by the current slide offsets plus 90
     * pixels vertically. Tapping it calls slideController when one is set.
     */
    public LinearLayout getShaderView() {
        LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(260, 60);
        layout.setLayoutParams(params);
        layout.setTranslationX(slideOffsetX);
        layout.setTranslationY(90 + slideOffsetY);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slideController != null) {
                    slideController.onShaderClicked();
                }
            }
        });
        return layout;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        if (buttonLayout != null) {
            // Only the last page or a later index shows the row. With 5 pages, index 4 shows it
            // and index 3 hides it.
            if ((tutorial.getPageCount() - 1 <= currentIndex)) {
                // A delay of 0 shows the row at once. Any other value defers to the tutorial's
                // button-visibility flag through updateButtonVisibility.
                int nextButtonDelay = this.tutorial != null ? this.tutorial.getButtonDelay() : 0;
                if (nextButtonDelay == 0) {
                    buttonLayout.setVisibility(VISIBLE);
                } else {
                    updateButtonVisibility();
                }
            } else {
                buttonLayout.setVisibility(GONE);
            }
        }
    }

    private ViewPager createPager() {
        ViewPager pager = new ViewPager(getContext());
        // The fixed id lets callers find the pager through getPagerId.
        pager.setId(R.id.TUTORIAL_PAGER_LAYOUT_ID);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(END_OF);
        pager.setLayoutParams(params);
        return pager;
    }

    private void wrapPagerInFrame() {
        FrameLayout frameView = new FrameLayout(getContext());
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        frameParams.gravity = Gravity.CENTER;
        frameView.setLayoutParams(frameParams);
        frameView.addView(createPager());
    }

    public void setButtonsVisible(boolean isVisible) {
        // There is no null check here, so this depends on buildLayout having run, which the
        // constructor ensures.
        buttonLayout.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Each call moves the slide down by 50 pixels. The fifth call reaches exactly 250, and then
     * onSlideEnd runs instead of a translation. The exact float comparison only matches because
     * the offset starts at 0 and moves in steps of 50; any later call goes past 250 and never ends
     * again. slideView is the pagination row that buildLayout makes; slideController is called
     * when one is set.
     */
    public void slideUp() {
        slideOffsetY += 50f;
        if (slideOffsetY == 250f) {
            if (slideController != null) {
                slideController.onSlideEnd();
            }
        } else {
            slideView.setTranslationY(slideOffsetY);
        }
    }

    public void updateButtonVisibility() {
        // Only a flag of exactly 1 shows the row; every other value hides it.
        if (tutorial.getButtonVisibility() == 1) {
            buttonLayout.setVisibility(VISIBLE);
        } else {
            buttonLayout.setVisibility(GONE);
        }
    }

    private void buildLayout() {

        Context context = getContext();

        // One height serves the row, each button, and the default offset of the dots row.
        int buttonHeight = BKUtils.getButtonHeight(context, tutorial.getButtonSectionHeight());
        buttonLayout = new RelativeLayout(context);
        LayoutParams buttonParentParams = new LayoutParams(LayoutParams.MATCH_PARENT, buttonHeight);
        buttonParentParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(buttonParentParams);

        List<TutorialButton> buttons = tutorial.getButtons();
        int count = buttons.size();

        LinearLayout buttonsLayout = new LinearLayout(context);
        buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonsLayout.setGravity(Gravity.CENTER);
        buttonsLayout.setId(R.id.TUTORIAL_BOTTOM_BUTTON_LAYOUT_ID);
        // The weight sum equals the button count and each button has weight 1, so three buttons
        // each take a third of the width. With no buttons the row stays empty.
        buttonsLayout.setWeightSum(count);

        for (int i = 0; i < count; i++) {

            final TutorialButton item = buttons.get(i);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                    buttonHeight);
            buttonParams.weight = 1;
            Button button = new Button(context);
            button.setLayoutParams(buttonParams);
            button.setText(item.getText());
            // Long labels wrap to two lines and are then cut off with an ellipsis.
            button.setMaxLines(2);
            button.setEllipsize(TextUtils.TruncateAt.END);

            button.setTextSize(item.getTextSize());
            // Button style: bold, italic or underline
            applyButtonStyle(button, item);
            String btnBackColor = item.getBackgroundColor();
            // Without a valid colour the button keeps its default background, and likewise its
            // default text colour further down.
            if (ColorUtils.isValidColor(
                    btnBackColor)) {
                // Only a flag of 1 gives a 40-pixel corner radius with a transparent 2-pixel
                // stroke; otherwise the colour fills a plain rectangle.
                if (item.getRoundedCorners() == 1) {
                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);
                    gd.setCornerRadius(40f);
                    gd.setStroke(2, Color.TRANSPARENT);
                    gd.setColor(Color.parseColor(btnBackColor));
                    // setBackground needs Jelly Bean or later; older devices use
                    // setBackgroundDrawable instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        button.setBackground(gd);
                    } else {
                        button.setBackgroundDrawable(gd);
                    }
                } else {
                    button.setBackgroundColor(Color.parseColor(btnBackColor));
                }
            } else {
                BKUtilLogger.showErrorLog("bk", "Invalid hexcode");
            }
            if (ColorUtils.isValidColor(item.getTextColor())) {
                button.setTextColor(Color.parseColor(item.getTextColor()));
            }
            // An empty link stays "". Placeholders are filled from the tutorial's parameters once,
            // when the layout is built, and the listener captures the result.
            String link = "";
            if (!item.getLink().isEmpty()) {
                link = item.getLink();
            }
            final String finalLink = BKUtils.replacePlaceholders(link, tutorial.getPlaceholderParams());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A deeplink goes to the activity callback first and falls back to the global
                    // QuadaVan callback only when the activity callback is absent. If neither
                    // exists, nothing is delivered, but the tutorial still completes.
                    if (item.getActionType().equals("deeplink")) {
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("deepLink", finalLink);
                        if (BKEventTracker.getInstance().activityCallback != null) {
                            BKEventTracker.getInstance().activityCallback.quadaVanActivityPerformedActionWithParams(BKActivityTypes.ACTIVITY_TUTORIAL,
                                    params);
                        } else if (QuadaVan.getBKInstance().getQuadaVanCallback() != null) {
                            QuadaVan.getBKInstance().getQuadaVanCallback().
                                    quadaVanActivityPerformedActionWithParams(BKActivityTypes.ACTIVITY_TUTORIAL,
                                            params);
                        }
                    }

                    // Every button runs the same completion steps whatever its action type: log,
                    // update the status, then notify listeners. surveyCallback has no null check,
                    // so it must be supplied.
                    TutorialActionLogger.logAction(tutorial,
                            item.getActionId(), activityData);
                    BKUtilLogger.showDebugLog("bk_test", "maxposition234: " + tutorial.getMaxPosition());
                    ActivityStatusManager statusManager = new ActivityStatusManager(getContext());
                    statusManager.updateStatus(tutorial.getActivityId(), tutorial.getCampaignId(), false);
                    surveyCallback.onComplete();
                    if (finishListener != null) {
                        finishListener.onTutorialFinished();
                    }
                }
            });
            buttonsLayout.addView(button);
        }
        buttonLayout.addView(buttonsLayout);

        // The preference is a percentage of the screen height measured from the bottom. A value of
        // 0 only logs an error and leaves the row flush with the bottom.
        if (BKEventTracker.getInstance().uiPreferences != null) {
            int percentage = BKEventTracker.getInstance().uiPreferences.getPositionPercentageFromBottom(BKActivityTypes.ACTIVITY_TUTORIAL, BKUIPrefComponents.BKViewType.BKACTIVITY_BUTTON_SECTION_VIEW);
            if (percentage == 0) {
                BKUtilLogger.showErrorLog("bk_test", "Please provide >0 to apply customization");
            } else {
                // These params are the same object already set on buttonLayout, so changing the
                // margin here still applies before the first layout pass.
                buttonParentParams.bottomMargin = computeBottomMargin(buttonHeight, percentage);
            }
        }
        addView(buttonLayout);

        // SLIDE LAYOUT
        int slideLayoutMargin = (int) TriviaViewUtils.dpToPx(20, context);
        RelativeLayout slideLayoutParent = new RelativeLayout(context);
        slideLayoutParent.setContentDescription("slideLayoutParent");
        // The dots row is a fixed 20 pixels tall, and computeBottomMargin below uses the same
        // value.
        LayoutParams slideParentLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 20);
        slideParentLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        slideLayoutParent.setLayoutParams(slideParentLayoutParams);
        LinearLayout slideLayout = new LinearLayout(context);
        slideLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20));

        slideLayout.setOrientation(LinearLayout.HORIZONTAL);
        slideLayout.setGravity(Gravity.CENTER);
        slideLayout.setId(getBottomLayoutId());
        // One 30 by 20 pixel dot per tutorial unit, each with its index as its view id. All dots
        // start with the unselected image.
        int dotSlidesCount = tutorial.getUnits().size();
        for (int index = 0; index < dotSlidesCount; index++) {
            RelativeLayout.LayoutParams intervalLayoutParams = new RelativeLayout.LayoutParams(30, 20);
            ImageView indexView = new ImageView(context);
            indexView.setImageResource(R.drawable.dot_unselected);
            indexView.setId(index);
            indexView.setLayoutParams(intervalLayoutParams);
            slideLayout.addView(indexView);
            // A single-page tutorial hides its only dot with INVISIBLE, so the row still keeps its
            // space.
            if (dotSlidesCount == 1) {
                indexView.setVisibility(View.INVISIBLE);
            }
        }

        slideLayout.setClickable(false);
        slideLayoutParent.addView(slideLayout);
        // By default the dots sit above the buttons. For example, 120-pixel buttons plus 20dp at
        // density 2 (40 pixels) give a 160-pixel margin.
        slideParentLayoutParams.bottomMargin = buttonHeight + slideLayoutMargin;
        if (BKEventTracker.getInstance().uiPreferences != null) {
            int percentage = BKEventTracker.getInstance().uiPreferences.getPositionPercentageFromBottom(BKActivityTypes.ACTIVITY_TUTORIAL, BKUIPrefComponents.BKViewType.BKACTIVITY_PAGINATION_VIEW);
            if (percentage == 0) {
                BKUtilLogger.showErrorLog("bk_test", "Please provide >0 to apply customization");
            } else {
                // A pagination preference replaces the default margin entirely rather than adding
                // to the button height. At 10 percent of 2000 pixels the dots sit 200 pixels up,
                // possibly overlapping the buttons.
                slideParentLayoutParams.bottomMargin = computeBottomMargin(20, percentage);
            }
        }
        addView(slideLayoutParent);
        // slideUp moves this parent row, so the dots and their offset move together.
        slideView = slideLayoutParent;

    }

    private void applyButtonStyle(Button button, TutorialButton buttonItem) {
        // Each flag sets the typeface on its own. When both bold and italic are 1, the later
        // ITALIC call is the one that remains.
        if (buttonItem.getBold() == 1) {
            button.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        if (buttonItem.getItalic() == 1) {
            button.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        }
        if (buttonItem.getUnderline() == 1) {
            String txt = buttonItem.getText();
            SpannableString spn = new SpannableString(txt);
            UnderlineSpan underlineSpan = new UnderlineSpan();
            // The span covers the whole label, from 0 to its length.
            spn.setSpan(underlineSpan, 0, txt.length(), 0);
            button.setText(spn);
        }
    }

    /**
     * Converts a percentage of the screen height into a margin. For example, a height of 2000 at
     * 10 percent gives 200. If the margin plus the view height would reach the full height, it is
     * clamped to height - viewHeight. Partial-screen tutorials measure against 85 percent of the
     * scaled screen height.
     */
    private int computeBottomMargin(final int viewHeight, final int percentage) {
        int height;
        if (tutorial.isPartialScreen()) {
            height = ScreenUtils.getScaledScreenHeight(false, 85, getContext());
        } else {
            height = ScreenUtils.getScreenHeight(false, getContext());
        }
        // The int cast truncates the result. For example, 1999 × 0.01 × 10 = 199.9 becomes 199.
        int margin = (int) (height * 0.01 * percentage);

        // For example, with a height of 2000, a percentage of 100 and a 120-pixel view, the margin
        // of 2000 plus 120 reaches 2000, so the result is 1880.
        return ((margin + viewHeight) >= height) ? (height - viewHeight) : margin;
    }

}
