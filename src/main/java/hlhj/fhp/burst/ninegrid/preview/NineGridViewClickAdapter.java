package hlhj.fhp.burst.ninegrid.preview;

import android.content.Context;
import android.content.Intent;

import hlhj.fhp.burst.activitys.BurstDetailAty;
import hlhj.fhp.burst.activitys.MyBurstAty;
import hlhj.fhp.burst.fragment.BurstFgm;
import hlhj.fhp.burst.ninegrid.ImageInfo;
import hlhj.fhp.burst.ninegrid.NineGridView;
import hlhj.fhp.burst.ninegrid.NineGridViewAdapter;

import java.io.Serializable;
import java.util.List;

/** A grid whose tapped picture opens the full-size preview; the feed is not reloaded on the way back. */
public class NineGridViewClickAdapter extends NineGridViewAdapter {
    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        // Only the feed's own grid: a preview from my tips or a detail leaves the feed to reload.
        BurstFgm.Companion.setFromImage(!(context instanceof MyBurstAty || context instanceof BurstDetailAty));
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        intent.putExtra(ImagePreviewActivity.IMAGE_INFO, (Serializable) imageInfo);
        intent.putExtra(ImagePreviewActivity.CURRENT_ITEM, index);
        context.startActivity(intent);
    }
}
