/*
 * Reads the picture list and the start index from the intent extras. It builds a black frame in
 * code with a ViewPager and a top-centred position label, and shows one ImageView per picture.
 * Each page takes the full-size address and shows the grid loader's cached bitmap if there is one,
 * otherwise it loads the picture with Glide. A tap on a page finishes the activity.
 */
package hlhj.fhp.burst.ninegrid.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import hlhj.fhp.burst.ninegrid.ImageInfo;
import hlhj.fhp.burst.ninegrid.NineGridView;

import java.util.List;

/** The grid's pictures full size, one a page, starting at the tapped one; a tap closes it. */
public class ImagePreviewActivity extends Activity {
    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // IMAGE_INFO must hold a Serializable list of ImageInfo, as NineGridViewClickAdapter puts
        // it; the pager reads it with no fallback.
        final List<ImageInfo> infos = (List<ImageInfo>) getIntent().getSerializableExtra(IMAGE_INFO);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        final TextView count = new TextView(this);
        count.setTextColor(Color.WHITE);
        root.addView(pager);
        root.addView(count, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        setContentView(root);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return infos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is keyed by the ImageView that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(v -> finish());
                String url = infos.get(position).getBigImageUrl();
                NineGridView.ImageLoader loader = NineGridView.getImageLoader();
                // The grid's static loader must already be set, since it is used here without a
                // check; the cache lookup comes before any network load.
                Bitmap cached = loader.getCacheImage(url);
                if (cached != null) image.setImageBitmap(cached);
                else Glide.with(container.getContext()).load(url).into(image); // fits, where the grid's loader crops
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                count.setText((position + 1) + "/" + infos.size());
            }
        });
        int current = getIntent().getIntExtra(CURRENT_ITEM, 0);
        // Setting the label here covers a start at index 0: there setCurrentItem changes nothing,
        // so no page-selected call comes.
        pager.setCurrentItem(current);
        count.setText((current + 1) + "/" + infos.size());
    }
}
