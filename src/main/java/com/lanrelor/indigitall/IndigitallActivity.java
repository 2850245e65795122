package com.lanrelor.indigitall;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrelor.indigitall.modelo.IndigitallPush;

import java.io.File;

/**
 * Shows a push below Jelly Bean, where notifications have no big style: its title, its text and,
 * when the downloaded file is a picture, the picture.
 */
public class IndigitallActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IndigitallPush push = getIntent().getParcelableExtra(IndigitallPush.class.getName());
        String filePath = getIntent().getStringExtra(File.class.getName());

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (push != null) {
            TextView title = new TextView(this);
            title.setText(push.getTitle());
            layout.addView(title);
            TextView description = new TextView(this);
            description.setText(push.getDescription());
            layout.addView(description);
        }
        // A file that does not decode as a picture (a ringtone, say) is not shown.
        Bitmap picture = filePath == null ? null : BitmapFactory.decodeFile(filePath);
        if (picture != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(picture);
            layout.addView(image);
        }
        setContentView(layout);
    }
}
