/*
 * Turns the KEY_CHOOSE extra into one content Uri when the activity is created, shows it in the
 * preview, and reuses that same Uri for the share intent. Home only finishes the activity.
 */
package neon.horns.devil.photo.editor.messages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import beauty.picshop.neon.horns.devil.photo.editor.R;

import java.io.File;

/**
 * Result screen: shows the saved image handed on under "KEY_CHOOSE" (a file path from the cut
 * screen, a Uri string from the editor) and shares it.
 */
public class SaveAndShareActivity extends AppCompatActivity {
    private Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_and_share);
        String chosen = getIntent().getExtras().getString("KEY_CHOOSE");
        // A value starting with "/" is a file path and is served through FileProvider under the
        // authority package name plus ".fileprovider". FileProvider throws if no provider declares
        // that authority or the file is outside its configured paths.
        if (chosen.startsWith("/")) {
            imageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(chosen));
        } else {
            imageUri = Uri.parse(chosen);
        }
        ((ImageView) findViewById(R.id.image_preview)).setImageURI(imageUri);
        findViewById(R.id.btn_share).setOnClickListener(v -> shareImage());
        findViewById(R.id.btn_home).setOnClickListener(v -> finish());
    }

    private void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Lets the receiving app read the content Uri for this share.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, getString(R.string.share_image)));
    }
}
