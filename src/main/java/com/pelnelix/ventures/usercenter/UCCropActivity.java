/*
 * Decodes the picture behind the input Uri at a reduced size, cuts its centred square once in
 * onCreate, and keeps that square for the confirm button to write out. decode reads the picture
 * twice, first for its bounds only and then scaled by a power-of-two sample size, and gives null
 * on unreadable input, which closes the screen with a toast.
 */
package com.pelnelix.ventures.usercenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kevin.crop.UCrop;
import com.pelnelix.ventures.tools.TMThemeManager;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the picture given as extra com.kevin.crop.InputUri to its centred square and shows it;
 * "完成" writes the square as a JPEG file in the cache folder and returns RESULT_OK with its Uri
 * under UCrop.EXTRA_OUTPUT_URI (read back with UCrop.getOutput). Back returns RESULT_CANCELED.
 */
public class UCCropActivity extends UCBaseActivity implements View.OnClickListener {

    /**
     * The shorter side of the decoded picture is halved until it is at most this many pixels.
     */
    private static final int MAX_SIDE = 1080;

    /**
     * Set in onCreate before any click can arrive; saveAndReturn compresses exactly this bitmap.
     */
    private Bitmap cropped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uc_crop);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.uc_crop_title));
        findViewById(R.id.uc_crop_confirm).setOnClickListener(this);
        // Set first so that leaving through back or a decode failure reports RESULT_CANCELED; only
        // saveAndReturn replaces it with RESULT_OK.
        setResult(RESULT_CANCELED);

        Uri inputUri = getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Bitmap source = inputUri == null ? null : decode(inputUri);
        if (source == null) {
            Toast.makeText(this, getString(R.string.common_file_not_exists), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // For a 1000 x 750 picture side is 750 and the square starts at x 125, y 0, so equal parts
        // of the longer side are cut from both ends.
        int side = Math.min(source.getWidth(), source.getHeight());
        cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        ((ImageView) findViewById(R.id.uc_crop_iv)).setImageBitmap(cropped);
    }

    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // Only the dimensions are read in this pass, so no pixel memory is taken to learn the
            // size.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            // Non-positive bounds mean the stream was not a decodable picture.
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // For 4000 x 3000 the shorter side gives 3000 > 1080, 1500 > 1080, then 750 ≤ 1080, so
            // the sample size becomes 4 and about 1000 x 750 is decoded.
            while (Math.min(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.uc_crop_confirm) {
            saveAndReturn();
        } else if (id == R.id.back_rl) {
            finish();
        }
    }

    private void saveAndReturn() {
        // The current time in the name keeps the files of separate crops apart in the cache
        // folder.
        File file = new File(getCacheDir(), "uc_crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90; try-with-resources closes the stream even when writing fails.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.common_modify_fail), Toast.LENGTH_LONG).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(file)));
        finish();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        RelativeLayout baseHeaderRl = findViewById(R.id.base_header_rl);
        if (baseHeaderRl != null) {
            baseHeaderRl.setBackgroundColor(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY ? themeColor : getResources().getColor(R.color.base_header_bg_color_night));
        }
    }
}
