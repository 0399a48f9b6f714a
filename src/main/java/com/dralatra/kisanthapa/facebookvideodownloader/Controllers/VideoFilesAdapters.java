/*
 * Binds a list of video records to RecyclerView rows, each showing the file name. A tap raises the
 * shared PlayerClickCounter and then hands the file to any app that plays video, through an
 * ACTION_VIEW intent. The adapter keeps the caller's list as passed, and rows follow its current
 * contents.
 */
package com.dralatra.kisanthapa.facebookvideodownloader.Controllers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatra.kisanthapa.facebookvideodownloader.R;
import com.dralatra.kisanthapa.facebookvideodownloader.adapters.VideoModel;

import java.io.File;
import java.util.ArrayList;

/** One row per downloaded video; a tap plays it in a player app and is counted for the ads. */
public class VideoFilesAdapters extends RecyclerView.Adapter<VideoFilesAdapters.VideoViewHolder> {
    /**
     * Used both to inflate rows and to start the player intent.
     */
    private final Context context;
    private final ArrayList<VideoModel> videoData;

    public VideoFilesAdapters(Context context, ArrayList<VideoModel> videoData) {
        this.context = context;
        this.videoData = videoData;
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the row gets layout params from it.
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.video_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VideoViewHolder holder, int position) {
        // Final so the click listener can capture this row's record; the listener is replaced on
        // every bind, so a recycled row plays its current video.
        final VideoModel video = videoData.get(position);
        holder.videoName.setText(video.getName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Raised before the launch, so a tap still counts even when starting the player
                // throws.
                PlayerClickCounter.counter++;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(video.getPath())), "video/*");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoData.size();
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        final TextView videoName;

        VideoViewHolder(View itemView) {
            super(itemView);
            // Looked up once per holder instead of on every bind.
            videoName = itemView.findViewById(R.id.videoName);
        }
    }
}
