/*
 * Shows one image file: onCreate inflates activity_image, reads a file path from the launching
 * intent's extras under IMAGE_PATH, decodes that file into a Bitmap and puts it in the bound
 * ImageView.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.commonactivities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import butterknife.BindView;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.base.BaseActivity;

public class ImageActivity extends BaseActivity {

    /**
     * Extras key under which a caller must put the image's file path.
     */
    public static final String IMAGE_PATH = "imagePath";
    @BindView(R.id.image)
    ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        Intent intent = getIntent();
        // With no intent or no extras, the layout still shows, with nothing set in the image view.
        if (intent == null)
            return;

        Bundle extras = intent.getExtras();
        if (extras == null)
            return;

        // BitmapFactory.decodeFile returns null when the file can't be decoded, and setting that
        // null leaves the view empty.
        Bitmap bitmap = BitmapFactory.decodeFile(extras.getString(IMAGE_PATH));

        mImageView.setImageBitmap(bitmap);
    }
}
