// Stand-in for ZoomPreviewPicture's GPreviewActivity: pages through the images (loaded by ZoomMediaLoader's loader) from the given index, with a dot or number indicator.
package com.previewlibrary;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's preview, the pages here are plain ImageViews with no pinch zoom, no
 * drag-to-close and no opening or closing animation from the thumbnail's bounds. Each item's
 * getBounds and getVideoUrl are never read, so a video entry shows only as an image.
 */
public class GPreviewActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PreviewFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ZoomMediaLoader.getInstance().getLoader().clearMemory(this);
    }

    // Holds the pager, so the loader gets a Fragment to load the pages' images with.
    public static class PreviewFragment extends Fragment {
        private List<IThumbViewInfo> images = new ArrayList<>();
        private boolean singleFling;
        private GPreviewBuilder.IndicatorType type;
        private TextView indicator;

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Intent intent = requireActivity().getIntent();
            List<IThumbViewInfo> data = intent.getParcelableArrayListExtra(GPreviewBuilder.EXTRA_DATA);
            if (data != null) {
                images = data;
            }
            singleFling = intent.getBooleanExtra(GPreviewBuilder.EXTRA_SINGLE_FLING, false);
            type = (GPreviewBuilder.IndicatorType) intent.getSerializableExtra(GPreviewBuilder.EXTRA_TYPE);
            FrameLayout root = new FrameLayout(requireContext());
            root.setBackgroundColor(Color.BLACK);
            ViewPager pager = new ViewPager(requireContext());
            pager.setAdapter(new ImageAdapter());
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    showIndicator(position);
                }
            });
            root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            indicator = new TextView(requireContext());
            indicator.setTextColor(Color.WHITE);
            FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            indicatorParams.bottomMargin = Math.round(24 * getResources().getDisplayMetrics().density);
            root.addView(indicator, indicatorParams);
            int position = Math.max(0, Math.min(intent.getIntExtra(GPreviewBuilder.EXTRA_POSITION, 0), images.size() - 1));
            pager.setCurrentItem(position, false);
            showIndicator(position);
            return root;
        }

        @Override
        public void onStop() {
            super.onStop();
            ZoomMediaLoader.getInstance().getLoader().onStop(this);
        }

        private void showIndicator(int position) {
            if (images.size() < 2 || type == null) {
                indicator.setText("");
            } else if (type == GPreviewBuilder.IndicatorType.Number) {
                indicator.setText((position + 1) + "/" + images.size());
            } else {
                StringBuilder dots = new StringBuilder();
                for (int i = 0; i < images.size(); i++) {
                    dots.append(i == position ? '\u25CF' : '\u25CB');
                }
                indicator.setText(dots);
            }
        }

        private class ImageAdapter extends PagerAdapter {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                FrameLayout page = new FrameLayout(container.getContext());
                final ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                final ProgressBar progress = new ProgressBar(container.getContext());
                page.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                if (singleFling) {
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requireActivity().finish();
                        }
                    });
                }
                MySimpleTarget target = new MySimpleTarget() {
                    @Override
                    public void onResourceReady() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        progress.setVisibility(View.GONE);
                        if (errorDrawable != null) {
                            image.setImageDrawable(errorDrawable);
                        }
                    }
                };
                String url = images.get(position).getUrl();
                if (url != null && url.toLowerCase().endsWith(".gif")) {
                    ZoomMediaLoader.getInstance().getLoader().displayGifImage(PreviewFragment.this, url, image, target);
                } else {
                    ZoomMediaLoader.getInstance().getLoader().displayImage(PreviewFragment.this, url, image, target);
                }
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        }
    }
}
