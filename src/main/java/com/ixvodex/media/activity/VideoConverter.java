/*
 * onCreate shows the video's name and starts a worker thread that runs convert. convert takes the
 * first audio track and copies its samples one at a time from a MediaExtractor into an MPEG-4
 * MediaMuxer, reporting each new whole percent. Every path out of convert (success, no audio or
 * failure) ends in showOutcome, and the extractor is released on all of them. Views change only
 * through runOnUiThread.
 */
package com.ixvodex.media.activity;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huyanh.base.activity.BaseActivity;
import com.huyanh.base.util.Log;
import com.ixvodex.media.app.App;
import com.ixvodex.media.entity.VideoItem;
import com.ixvodex.media.setting.DataHolderNew;
import com.musicplayer.mp3player.playermusic.R;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Copies the audio track of the video in extra "videoItem" into Music/AudioConverted (no
 * re-encoding), showing the progress and the outcome; then has MediaStore scan the new file and
 * reloads the songs so that the converted folder lists it.
 */
public class VideoConverter extends BaseActivity {
    private App application;
    private ProgressBar pb;
    private TextView tvStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_converter);
        application = (App) baseApplication;
        // The extra must be present; it is final because the worker thread captures it.
        final VideoItem videoItem = (VideoItem) getIntent().getSerializableExtra("videoItem");
        ((TextView) findViewById(R.id.activity_video_converter_tvName)).setText(videoItem.getDisplayName());
        pb = findViewById(R.id.activity_video_converter_pb);
        tvStatus = findViewById(R.id.activity_video_converter_tvStatus);
        tvStatus.setText(getString(R.string.video_converter_progress, 0));
        findViewById(R.id.activity_video_converter_ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The copy runs off the main thread; convert and showOutcome post their view updates back
        // with runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                convert(videoItem);
            }
        }).start();
    }

    private void convert(VideoItem videoItem) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        File out = null;
        try {
            extractor.setDataSource(videoItem.getData());
            int track = -1;
            // The loop stops at the first track whose MIME type starts with "audio/", and track
            // stays -1 if there is none.
            for (int i = 0; i < extractor.getTrackCount() && track < 0; i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                }
            }
            // With no audio track only a message is shown and no file is created; the finally
            // block still releases the extractor.
            if (track < 0) {
                showOutcome(getString(R.string.video_converter_no_audio), null);
                return;
            }
            MediaFormat format = extractor.getTrackFormat(track);
            // Once the track is selected, readSampleData returns only that track's samples.
            extractor.selectTrack(track);
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "AudioConverted");
            // A failure to create the folder shows up when MediaMuxer opens the file and lands in
            // the catch.
            folder.mkdirs();
            String name = new File(videoItem.getData()).getName();
            // The extension becomes .m4a. clip.mp4 gives clip.m4a and a.b.mp4 gives a.b.m4a;
            // .video, whose only dot is at index 0, gives .video.m4a.
            out = new File(folder, (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".m4a");
            muxer = new MediaMuxer(out.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The track keeps its original format, so samples pass through without decoding;
            // MediaMuxer requires addTrack before start.
            int outTrack = muxer.addTrack(format);
            muxer.start();
            // The buffer uses KEY_MAX_INPUT_SIZE when the format gives one, and 1 MiB otherwise.
            ByteBuffer buffer = ByteBuffer.allocate(format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int shown = 0;
            while (true) {
                buffer.clear();
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                // readSampleData returns -1 once the selected track has no more samples.
                if (info.size < 0) {
                    break;
                }
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(outTrack, buffer, info);
                // The sample time in microseconds is divided by 10 and then by the duration. A
                // sample at 30,000,000 with a duration of 60000 gives 3,000,000 / 60000 = 50. The
                // result is capped at 100 and stays 0 when the duration is 0 or less.
                final int percent = videoItem.getDuration() > 0 ? (int) Math.min(100, info.presentationTimeUs / 10 / videoItem.getDuration()) : 0;
                // Only a larger percent is posted, so the UI thread gets at most 100 updates
                // however many samples there are.
                if (percent > shown) {
                    shown = percent;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pb.setProgress(percent);
                            tvStatus.setText(getString(R.string.video_converter_progress, percent));
                        }
                    });
                }
                extractor.advance();
            }
            muxer.stop();
            muxer.release();
            // Cleared so that the catch does not release the muxer a second time.
            muxer = null;
            showOutcome(getString(R.string.video_converter_done, out.getAbsolutePath()), out.getAbsolutePath());
        } catch (Exception e) {
            Log.e("error convert: " + e.getMessage());
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception ignored) {
                }
            }
            // A partly written file is not kept.
            if (out != null) {
                out.delete();
            }
            showOutcome(getString(R.string.video_converter_failed), null);
        } finally {
            // Runs on every path, including the early return when there is no audio.
            extractor.release();
        }
    }

    /**
     * Shows the outcome; with a written file, MediaStore scans it and the songs are then reloaded.
     */
    private void showOutcome(final String text, final String path) {
        // convert calls this from the worker thread, so the views are changed on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pb.setVisibility(View.GONE);
                tvStatus.setText(text);
            }
        });
        if (path != null) {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String scanned, Uri uri) {
                    // The reload passes no listener, so nothing here waits for it to finish.
                    DataHolderNew.load(getApplicationContext(), application.appDatabase, null);
                }
            });
        }
    }
}
