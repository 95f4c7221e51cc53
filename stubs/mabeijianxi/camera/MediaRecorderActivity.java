// Stand-in for the small-video recorder library's mabeijianxi.camera.MediaRecorderActivity: records with
// the system camera (MediaStore.ACTION_VIDEO_CAPTURE, limited to recordTimeMax), copies the video to a
// file, saves a frame as the JPEG screenshot, then starts the "over" activity with the extras "video_uri"
// and "video_screenshot" (file paths) and finishes.
package mabeijianxi.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mabeijianxi.camera.model.MediaRecorderConfig;

public class MediaRecorderActivity extends Activity {

    public static final String OVER_ACTIVITY_NAME = "over_activity_name";
    public static final String MEDIA_RECORDER_CONFIG_KEY = "media_recorder_config_key";
    public static final String VIDEO_URI = "video_uri";
    public static final String VIDEO_SCREENSHOT = "video_screenshot";
    private static final int REQUEST_VIDEO = 1;

    public static void goSmallVideoRecorder(Activity context, String overGOActivityName, MediaRecorderConfig config) {
        context.startActivity(new Intent(context, MediaRecorderActivity.class)
                .putExtra(OVER_ACTIVITY_NAME, overGOActivityName)
                .putExtra(MEDIA_RECORDER_CONFIG_KEY, config));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        MediaRecorderConfig config = (MediaRecorderConfig) getIntent().getSerializableExtra(MEDIA_RECORDER_CONFIG_KEY);
        Intent capture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Only recordTimeMax, cut to whole seconds (1500 ms gives 1), and captureThumbnailsTime
        // are read here. The video size, frame rates, minimum time and doH264Compress, which the
        // library applies to its own recording, are ignored.
        capture.putExtra(MediaStore.EXTRA_DURATION_LIMIT, config.getRecordTimeMax() / 1000);
        startActivityForResult(capture, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            MediaRecorderConfig config = (MediaRecorderConfig) getIntent().getSerializableExtra(MEDIA_RECORDER_CONFIG_KEY);
            String name = String.valueOf(System.currentTimeMillis());
            File video = new File(getCacheDir(), name + ".mp4");
            File shot = new File(getCacheDir(), name + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(video);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(video.getPath());
                Bitmap frame = retriever.getFrameAtTime(config.getCaptureThumbnailsTime() * 1000000L);
                retriever.release();
                if (frame != null) {
                    OutputStream shotOut = new FileOutputStream(shot);
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, shotOut);
                    shotOut.close();
                }
                startActivity(new Intent().setClassName(this, getIntent().getStringExtra(OVER_ACTIVITY_NAME))
                        .putExtra(VIDEO_URI, video.getPath())
                        .putExtra(VIDEO_SCREENSHOT, frame != null ? shot.getPath() : null));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
