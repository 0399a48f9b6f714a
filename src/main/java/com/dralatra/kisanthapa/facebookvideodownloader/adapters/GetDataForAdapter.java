package com.dralatra.kisanthapa.facebookvideodownloader.adapters;

import android.content.Context;
import android.os.Environment;

import com.dralatra.kisanthapa.facebookvideodownloader.R;

import java.io.File;
import java.util.ArrayList;

/** Reads the downloaded videos: the .mp4 files in the app's folder on external storage. */
public class GetDataForAdapter {
    private final File videoFolder;

    public GetDataForAdapter(Context context) {
        videoFolder = new File(Environment.getExternalStorageDirectory(),
                context.getString(R.string.app_name));
    }

    /** Runs off the main thread: it touches no views. Empty when the folder is missing. */
    public ArrayList<VideoModel> getVideoData() {
        ArrayList<VideoModel> videos = new ArrayList<>();
        File[] files = videoFolder.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    videos.add(new VideoModel(file.getName(), file.getAbsolutePath()));
                }
            }
        }
        return videos;
    }
}
