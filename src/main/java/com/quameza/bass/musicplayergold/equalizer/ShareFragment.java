/*
 * Builds a share-and-feedback tab and reports its selection to shared player state. onAttach casts
 * the host activity to both listener interfaces, so the host must implement them. onCreateView
 * inflates the page, loads a banner ad from the request object MainActivity holds statically, and
 * wires each control to an outside action: a plain-text share of the store page, a Facebook share
 * button and Like view, a feedback email, and a store rating link. setUserVisibleHint marks the
 * tab as the fourth page in MusicService's static state and asks the host to redraw the tab icons.
 */
package com.quameza.bass.musicplayergold.equalizer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.google.android.gms.ads.AdView;

public class ShareFragment extends Fragment {
    ImageView shareIt, likeUs;
    TextView emailer;
    TabIconListener activityListener;
    ShareListener shareListener;
    public AdView adView;

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // Both listener fields are cast from the same host, so a host missing either interface
        // fails here with ClassCastException before any view exists.
        activityListener = (TabIconListener) activity;
        shareListener = (ShareListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_four, container, false);

         emailer = (TextView) view. findViewById(R.id.emailer);

        likeUs  = (ImageView)view. findViewById(R.id.like_us);
         shareIt = (ImageView) view.    findViewById(R.id.shareit);

        adView = (AdView) view.findViewById(R.id.adView);
        // The ad request is a static on MainActivity shared by every page, so it has to be built
        // before this view is inflated.
        adView.loadAd(MainActivity.adRequest);

        shareIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The package name is read at click time, so the shared link names whatever
                // package is actually installed, not a fixed id.
                String packageName = getActivity().getPackageName();
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=" + packageName);
                shareIntent.setType("text/plain");
                startActivity(shareIntent);
            }
        });

        // Unlike the share and rating clicks, this content uses a fixed store URL, built once per
        // view creation and handed to the share button below.
        com.facebook.share.model.ShareLinkContent content = new com.facebook.share.model.ShareLinkContent.Builder().setContentTitle("Bass Booster Equalizer - GOLD")
                    .setContentDescription("Wow! I really found this cool app to enjoy my Music")
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=com.quameza.bass.musicplayergold.equalizer"))
                    .build();
  
        LikeView likeView = (LikeView) view.findViewById(R.id.like_view);
            // The Like view is bound to a page object type, not a URL object.
            likeView.setObjectIdAndType("https://www.facebook.com/ExampleCommunityPage/", LikeView.ObjectType.PAGE);

        ShareButton fbShare = (ShareButton) view.findViewById(R.id.fb_share_button);
            fbShare.setShareContent(content);

        emailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent emailIntent = new Intent(Intent.ACTION_SEND);

                // NEW_TASK lets the mail app start in its own task rather than inside this app's
                // stack.
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The message/rfc822 type limits the chooser to apps that accept email messages.
                emailIntent.setType("message/rfc822");

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Bass Booster - Blue feedback");

                emailIntent.putExtra(Intent.EXTRA_TEXT, "");

                startActivity(Intent.createChooser(emailIntent, "Send mail using..."));

            }
        });

        likeUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = getActivity().getPackageName();
                try {
                    // The market: scheme opens the store app directly; when no app handles it,
                    // ActivityNotFoundException is thrown and the web store URL opened through a
                    // browser is used instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
                }
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Only becoming visible does anything; hiding the tab leaves the shared tab and queue
        // values as they are.
        if (visible)
        {
            // Showing this tab sets selectedTab fourth and queueLimit 1. For theme 0 it highlights
            // the icon passed as the theme argument.
            MusicService.selectedTab = MusicService.TabPage.fourth;
            if (MusicService.queueLimit != 1)
                MusicService.queueLimit = 1;

            // The hint can arrive before onAttach has set the listener, so the icon update is
            // skipped until then.
            if (activityListener != null)
            {
                if (AppState.themeIndex == 0)
                    activityListener.updateIcons(R.drawable.lthr_effect, R.drawable.lthr_equalizer, R.drawable.lthr_preset, R.drawable.lthr_theme_selected, R.drawable.lthr_timer);
                else if (AppState.themeIndex == 1)
                {
                }
            }

        }
    }

     interface TabIconListener
    {
         void updateIcons(int effect, int equalizer, int preset, int theme, int timer);
    }

     /**
      * Has no methods; its only effect is that the cast in onAttach requires the host to implement
      * it.
      */
     interface ShareListener
    {

    }
}
