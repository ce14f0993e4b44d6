/*
 * Hosts a two-page ViewPager with one tab label per page and a share icon, keeping tab selection
 * and icon visibility in step with whichever page is showing. Page 0 is
 * CheckResultHistory14Fragment, and page 1 is CheckResultHistory4Fragment, whose share method the
 * icon calls. The intent extra "position" selects the starting page. Tab clicks and swipes both
 * end in onPageSelected, which sets the final tab and icon state.
 */
package com.belvatix.medical.update.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belvatix.medical.activity.BaseFragmentActivity;
import com.belvatix.medical.activity.R;
import com.belvatix.medical.update.fragment.CheckResultHistory14Fragment;
import com.belvatix.medical.update.fragment.CheckResultHistory4Fragment;
import com.belvatix.medical.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class CheckResultHistoryActivity extends BaseFragmentActivity {
    private ImageView mBackIv, mShareIv;
    private TextView mTab14Tv, mTab4Tv;
    private ViewPager mViewPager;
    /**
     * Points at the page-1 fragment that share clicks reach; instantiateItem refreshes it because
     * the adapter may hand back a fragment restored by the FragmentManager instead of the one
     * created in initView.
     */
    private CheckResultHistory4Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.setTransparent(this);
        setContentView(R.layout.activity_check_result_history);
        initView();
        setListener();
    }

    private void initView() {
        mBackIv = findViewById(R.id.back_img);
        mShareIv = findViewById(R.id.share_img);
        mTab14Tv = findViewById(R.id.tab_14_tv);
        mTab4Tv = findViewById(R.id.tab_4_tv);
        mViewPager = findViewById(R.id.viewpager);
        // Hidden by default because page 0 is the default start and sharing belongs to page 1.
        mShareIv.setVisibility(View.INVISIBLE);

        List<Fragment> fragments = new ArrayList<>();
        mFragment = new CheckResultHistory4Fragment();
        fragments.add(new CheckResultHistory14Fragment());
        fragments.add(mFragment);
        // The adapter serves the fixed list built just above, so page order is set by insertion
        // order.
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // The superclass reuses a fragment already attached under its tag when one exists,
                // so this item can differ from the instance put in the list.
                Object item = super.instantiateItem(container, position);
                if (position == 1) {
                    mFragment = (CheckResultHistory4Fragment) item;
                }
                return item;
            }
        });
        // A missing extra yields 0, opening the first page.
        int position = getIntent().getIntExtra("position", 0);
        // Any non-zero position opens page 1. The page listener is attached later in setListener,
        // so this jump does not run onPageSelected, and the share icon is shown here directly.
        if (position != 0) {
            mViewPager.setCurrentItem(position);
            mTab4Tv.setSelected(true);
            mShareIv.setVisibility(View.VISIBLE);
        } else {
            mTab14Tv.setSelected(true);
        }
    }

    private void setListener() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Setting selection here and again in onPageSelected leaves the same state; the page
        // listener also hides the share icon.
        mTab14Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTab4Tv.setSelected(false);
                mTab14Tv.setSelected(true);
                mViewPager.setCurrentItem(0);
            }
        });
        mTab4Tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTab14Tv.setSelected(false);
                mTab4Tv.setSelected(true);
                mViewPager.setCurrentItem(1);
            }
        });
        // Swipes and tab clicks both arrive here, making this the single place that toggles the
        // share icon.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Sharing is only offered on the second page
                if (position == 0) {
                    mTab4Tv.setSelected(false);
                    mTab14Tv.setSelected(true);
                    mShareIv.setVisibility(View.INVISIBLE);
                } else {
                    mTab14Tv.setSelected(false);
                    mTab4Tv.setSelected(true);
                    mShareIv.setVisibility(View.VISIBLE);
                }
            }
        });
        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whichever page-1 instance instantiateItem last recorded, so sharing reaches
                // the fragment actually on screen.
                mFragment.share();
            }
        });
    }
}
