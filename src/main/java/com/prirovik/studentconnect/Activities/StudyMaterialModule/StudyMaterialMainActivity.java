/*
 * Shows one study item and opens its link. It first renders the description with subject, unit and
 * sub-unit labels taken from intent extras. If the link is a URL from which getVideoId extracts an
 * id, the video plays in the embedded YouTube player. The top bar is hidden while the player is
 * full screen. Other valid URLs go to an outside app through ACTION_VIEW. An empty or invalid
 * link, or one no app can open, shows a dialog whose button closes the screen.
 */
package com.prirovik.studentconnect.Activities.StudyMaterialModule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.prirovik.studentconnect.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StudyMaterialMainActivity extends AppCompatActivity {

    private Context context;
    private TextView description;
    private LinearLayout topBarLayout;

    private YouTubePlayerView youtube_player_view;
    /**
     * Holds the extracted video id. It is set before the onReady listener is added, and that
     * listener reads it later.
     */
    String link;

    String desc, subject, unit, subUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_material_main);

        context = this;
        youtube_player_view = findViewById(R.id.youtube_player_view);

        description = findViewById(R.id.description);
        topBarLayout = findViewById(R.id.topBarLayout);

        String ytVideoLink = getIntent().getStringExtra("link");
        desc = getIntent().getStringExtra("desc");
        subject = getIntent().getStringExtra("subject");
        unit = getIntent().getStringExtra("unit");
        subUnit = getIntent().getStringExtra("subUnit");

        String secondString = "Subject : ";
        String thirdString = "Unit : ";
        String forthString = "Sub unit : ";

        // All four extras must be present, since concat throws on a null receiver or argument. For
        // example, desc "Intro", subject "Maths", unit "Algebra" and subUnit "Linear" give
        // "Intro", a blank line, then "Subject : Maths", "Unit : Algebra" and "Sub unit : Linear"
        // on separate lines.
        String description_ = desc.concat("\n\n").concat(secondString.concat(subject)).concat("\n").concat(thirdString.concat(unit)).concat("\n").concat(forthString.concat(subUnit));
        description.setText(description_);

        // The literal text "null" in any letter case counts as an empty link, the same as null or
        // "".
        if (ytVideoLink != null && !ytVideoLink.equals("") && !ytVideoLink.toLowerCase().equals("null")) {
            // when video link found go inside here.
            if (URLUtil.isValidUrl(ytVideoLink)) {
                // when link is a valid link go inside here.
                link = getVideoId(ytVideoLink);
                if (link != null && !link.equals("")) {
                    // when video id found extracted from the URL go inside.
                    getLifecycle().addObserver(youtube_player_view);

                    youtube_player_view.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
                        @Override
                        public void onReady(YouTubePlayer youTubePlayer) {
                            // The video loads from 0 seconds as soon as the player reports it is
                            // ready.
                            youTubePlayer.loadVideo(link, 0);
                        }
                    });

                    youtube_player_view.addFullScreenListener(new YouTubePlayerFullScreenListener() {
                        @Override
                        public void onYouTubePlayerEnterFullScreen() {
                            topBarLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onYouTubePlayerExitFullScreen() {
                            topBarLayout.setVisibility(View.VISIBLE);
                        }
                    });

                } else {
                    try {
                        // A valid URL with no video id is handed to any app that handles
                        // ACTION_VIEW; if none exists, startActivity throws and the dialog below
                        // is shown.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ytVideoLink));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        new AlertDialog.Builder(context)
                                .setTitle("Student Connect")
                                .setMessage("Could not open the link. Bad link found.")
                                .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                        // Closing here returns the user to the previous screen,
                                        // because nothing useful is left to show.
                                        finish();
                                    }
                                })
                                .show();
                    }
                }
            } else {
                new AlertDialog.Builder(context)
                        .setTitle("Student Connect")
                        .setMessage("Link for the content is not valid.")
                        .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .show();
            }
        } else {
            new AlertDialog.Builder(context)
                    .setTitle("Student Connect")
                    .setMessage("Link for the content is empty.")
                    .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .show();
        }
    }

    public void goBack(View view) {
        finish();
    }

    public String getVideoId(String videoUrl)
    {
        String pattern = "(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?feature=player_embedded&v=|%2Fvideos%2F|embed%2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*";

        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(videoUrl); //url is youtube url for which you want to extract the id.
        // Only the first match is used; a URL with none of the prefixes returns null.
        if (matcher.find())
        {
            return matcher.group();
        }
        return null;
    }
}
