/*
 * Shows the videos stored on the device in a RecyclerView and runs banner, interstitial and
 * rewarded video ads around that list. When the view is created it checks the storage permissions.
 * If both are already granted it loads right away; otherwise it asks for them and loads only when
 * the first result comes back granted. The load builds a VideoModel list off the main thread, then
 * shows either the list or an empty-state text. On each resume the static
 * PlayerClickCounter.counter decides whether an interstitial (at 4) or a rewarded video (at 7) is
 * shown, and each ad requests a new one after it opens, closes or fails.
 */
package com.dralatra.kisanthapa.facebookvideodownloader.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.dralatra.kisanthapa.facebookvideodownloader.Controllers.PlayerClickCounter;
import com.dralatra.kisanthapa.facebookvideodownloader.Controllers.VideoFilesAdapters;
import com.dralatra.kisanthapa.facebookvideodownloader.R;
import com.dralatra.kisanthapa.facebookvideodownloader.adapters.GetDataForAdapter;
import com.dralatra.kisanthapa.facebookvideodownloader.adapters.VideoModel;

import java.util.ArrayList;
import java.util.Objects;

public class PlayerFragment extends Fragment implements RewardedVideoAdListener {
    private RecyclerView recyclerView;
    private GetDataForAdapter dataForAdapter;
    private ProgressDialog progressDialog;
    private TextView noVideoText;
    private AdView mBannerAd;
    private AdRequest adRequestTop;
    private  PublisherInterstitialAd mPublisherInterstitialAd;
    private RewardedVideoAd mRewardedVideoAd;
    private String rewardedVideoAdID;
    private ArrayList<VideoModel> videoData;
    /**
     * Request code that onRequestPermissionsResult matches to pick out this fragment's storage
     * request from any other request.
     */
    private static final int REQUEST_PERMISSIONS = 101;

    public PlayerFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_player, container, false);

        // Ads are initialised before any of the ad objects below are built or loaded.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.app_id));

        // The background load started here sends its result back on the main thread, which is busy
        // in this method until it returns. So recyclerView and noVideoText, assigned just below,
        // are set before onPostExecute uses them.
        checkRuntimePermissions();
        recyclerView = view.findViewById(R.id.recycler_view_for_video);
        noVideoText = view.findViewById(R.id.noVideoText);
        mBannerAd = view.findViewById(R.id.adViewPlayer);
        String interstitial_ads_ID = Objects.requireNonNull(getActivity()).getString(R.string.player_fragment_interstitial_ads_ID);
        mPublisherInterstitialAd = new PublisherInterstitialAd(Objects.requireNonNull(getActivity()));
        mPublisherInterstitialAd.setAdUnitId(interstitial_ads_ID);

        rewardedVideoAdID = getString(R.string.video_player_rewardedVideo_ads_ID);
        mRewardedVideoAd  = MobileAds.getRewardedVideoAdInstance(getActivity());
        // This fragment gets the rewarded video callbacks, and several of them ask for the next ad
        // through loadRewardedVideoAd.
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // When offline, no ad is requested and the banner is hidden. The interstitial listener is
        // then never attached, so that ad also gets no automatic reloads later.
        if (isNetworkAvailable()) {
            try {


                mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());

                mBannerAd.setVisibility(View.VISIBLE);

                adRequestTop = new AdRequest.Builder().build();
                mBannerAd.loadAd(adRequestTop);



                loadRewardedVideoAd();
                // The listener is attached after the first loadAd. It asks for a new interstitial
                // after the ad opens, fails or closes, and requestInterstitialAds skips the
                // request if one is already loaded.
                mPublisherInterstitialAd.setAdListener(new AdListener(){

                    @Override
                    public void onAdOpened() {
                        requestInterstitialAds();
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        requestInterstitialAds();
                    }

                    @Override
                    public void onAdClosed() {
                        requestInterstitialAds();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mBannerAd.setVisibility(View.GONE);
        }



        return view;
    }
    private void checkRuntimePermissions() {


        // If either storage permission is missing, both are requested together; videos load here
        // only when both are granted.
        if (ContextCompat.checkSelfPermission(Objects.requireNonNull(getActivity()),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
            }
        } else {
            loadVideos();
        }




    }

    private void loadVideos() {

        // The dialog is built here but shown in onPreExecute. Touches outside it don't close it,
        // so it stays up until onPostExecute dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading Videos...");
        progressDialog.setCanceledOnTouchOutside(false);

        dataForAdapter = new GetDataForAdapter(Objects.requireNonNull(getActivity()));
        // An AsyncTask instance can be executed only once, so each call creates a new
        // LoadVideoData.
        new LoadVideoData().execute();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // Only the first result is checked, and that is WRITE_EXTERNAL_STORAGE, given the
                // order of the requested array. For example, results {granted, denied} still load
                // the videos.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadVideos();
                } else {
                    Toast.makeText(getActivity(), "Oops! you did not grant permission.", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }


    /**
     * It is an inner class so it can reach the fragment's progressDialog, dataForAdapter,
     * noVideoText and setRecyclerView.
     */
    public class LoadVideoData extends AsyncTask<Void, Void, ArrayList<VideoModel>> {
        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected ArrayList<VideoModel> doInBackground(Void... voids) {
            // Runs on a worker thread; the list it returns goes to onPostExecute on the main
            // thread.
            return dataForAdapter.getVideoData();
        }

        @Override
        protected void onPostExecute(ArrayList<VideoModel> videoModels) {
            try {
                // A null list throws here and the exception is caught, so neither view changes.
                // The dismiss after the catch still closes the dialog.
                if (videoModels.isEmpty()) {
                    noVideoText.setVisibility(View.VISIBLE);
                } else {
                    setRecyclerView(videoModels);
                    noVideoText.setVisibility(View.INVISIBLE);
                }
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch(Exception e){
                e.printStackTrace();
            }
            // This second dismiss covers the case where the try block threw before reaching its
            // own dismiss.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }




    private void requestInterstitialAds() {
        // Checking isLoaded first keeps a ready interstitial from being replaced by a new request.
        if (!mPublisherInterstitialAd.isLoaded()){
            Log.i("OOOOO", "Interstitial ad is loading");
            mPublisherInterstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        }else {
            Log.i("OOOOO", "Interstitial ad is already loaded");
        }
    }
    /**
     * This uses rewardedVideoAdID, so it must not be called before onCreateView has set that field
     * and mRewardedVideoAd.
     */
    private void loadRewardedVideoAd() {
        if (!mRewardedVideoAd.isLoaded()) {
            Log.i("OOOOO", "Rewarded Video ad is loading");
            mRewardedVideoAd.loadAd(rewardedVideoAdID,
                    new PublisherAdRequest.Builder().build());
        } else {
            Log.i("OOOOO", "Rewarded Video ad is already loaded");
        }
    }

    private void setRecyclerView(ArrayList<VideoModel> videoData) {
        VideoFilesAdapters adapters = new VideoFilesAdapters(getActivity(), videoData);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapters);
        // Registers the list so that a long press opens this fragment's context menu.
        registerForContextMenu(recyclerView);
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.i("RewardedVideo", "onRewardedVideoAdLoaded");
    }

    /**
     * Asks for the next rewarded video as soon as this one opens, so one can be ready for a later
     * resume.
     */
    @Override
    public void onRewardedVideoAdOpened() {
        Log.i("RewardedVideo", "onRewardedVideoAdOpened");
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.i("RewardedVideo", "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.i("RewardedVideo", "onRewardedVideoAdClosed");
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.i("RewardedVideo", "onRewarded");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.i("RewardedVideo", "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {
        Log.i("RewardedVideo", "onRewardedVideoAdFailedToLoad");
        // A failed load asks again at once; the isLoaded guard in loadRewardedVideoAd doesn't stop
        // this, because nothing is loaded yet.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onResume() {
        Log.i("RewardedVideo", "onResume");
        // For example, counter 7 with an ad ready resets the counter to 0 and shows the ad. With
        // no ad ready, only a load is requested, and the counter stays at 7 so the next resume
        // tries again.
        if (PlayerClickCounter.counter == 7) {
            if (mRewardedVideoAd.isLoaded()){
                PlayerClickCounter.counter = 0;
                mRewardedVideoAd.show();
            }
            else {
                loadRewardedVideoAd();
            }

        }

        // A shown interstitial moves the counter past 4, so it shows once and the count can still
        // reach 7. A value past 7 matches neither branch.
        if (PlayerClickCounter.counter == 4) {
            // If no interstitial is ready, the counter stays at 4, so the next resume checks again
            // while the load runs.
            if (mPublisherInterstitialAd.isLoaded()){
                PlayerClickCounter.counter++;
                mPublisherInterstitialAd.show();
            }
            else {
                requestInterstitialAds();
            }

        }

        // The rewarded ad object follows the fragment's lifecycle: it is resumed here, paused in
        // onPause and destroyed in onDestroy.
        mRewardedVideoAd.resume(getActivity());
        super.onResume();

    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Log.i("RewardedVideo", "onDestroy");
        mRewardedVideoAd.destroy(getActivity());
        super.onDestroy();
    }
    /**
     * Returns false when there is no active network or when it is not connected. It calls
     * getActivity() without a null check, so it must only run while the fragment is attached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

}
