package com.dralatra.kisanthapa.facebookvideodownloader.adapters;

/** One downloaded video file: its name and its path. */
public class VideoModel {
    private final String name;
    private final String path;

    public VideoModel(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
