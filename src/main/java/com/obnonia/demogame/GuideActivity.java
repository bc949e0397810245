/*
 * Shows four full-screen guide pages in a ViewPager, choosing each page's layout by the phone's
 * language. All pages are inflated up front, and the adapter only adds and removes those views.
 * Skip, or the button on the last page, opens WelcomeActivity and finishes this screen.
 */
package com.obnonia.demogame;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The guide pages in the phone's language. Skip, or the last page's button, opens the welcome
 * screen.
 */
public class GuideActivity extends BaseActivity {

    private final List<View> mPages = new ArrayList<View>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, which otherwise throws
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guide_layout);

        int[] layouts;
        if (isZh()) {
            layouts = new int[] {R.layout.guide_one, R.layout.guide_two, R.layout.guide_three, R.layout.guide_four};
        } else if (isDe()) {
            layouts = new int[] {R.layout.guide_one_de, R.layout.guide_two_de, R.layout.guide_three_de, R.layout.guide_four_de};
        } else if (isKo()) {
            // Korean, Polish and Lithuanian have their own first and last pages only; their second
            // and third pages are the English ones.
            layouts = new int[] {R.layout.guide_one_ko, R.layout.guide_two_en, R.layout.guide_three_en, R.layout.guide_four_ko};
        } else if (isPl()) {
            layouts = new int[] {R.layout.guide_one_pl, R.layout.guide_two_en, R.layout.guide_three_en, R.layout.guide_four_pl};
        } else if (isLt()) {
            layouts = new int[] {R.layout.guide_one_lt, R.layout.guide_two_en, R.layout.guide_three_en, R.layout.guide_four_lt};
        } else {
            layouts = new int[] {R.layout.guide_one_en, R.layout.guide_two_en, R.layout.guide_three_en, R.layout.guide_four_en};
        }
        for (int layout : layouts) {
            // Inflated with no parent because the pager attaches each page later, in
            // instantiateItem.
            mPages.add(getLayoutInflater().inflate(layout, null));
        }

        View.OnClickListener toWelcome = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuideActivity.this, WelcomeActivity.class));
                // Finishing takes the guide off the back stack, so back from the welcome screen
                // does not return here.
                finish();
            }
        };
        findViewById(R.id.id_guide_skip_btn).setOnClickListener(toWelcome);
        // Only the last page's toMain button is wired up; earlier pages are left by swiping on or
        // by skip.
        mPages.get(mPages.size() - 1).findViewById(R.id.toMain).setOnClickListener(toWelcome);

        ((ViewPager) findViewById(R.id.viewpager)).setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, since instantiateItem returns the view
                // itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(mPages.get(position));
                return mPages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view is only detached. mPages still holds it, so it is added again when the
                // pager comes back to that position.
                container.removeView((View) object);
            }
        });
    }
}
