/*
 * Shows the help screen and wires its links to two outside actions: a video opened through an
 * ACTION_VIEW intent and a feedback email composed through ACTION_SEND. Each action can be reached
 * from both a text view and a button, so four listeners call the same two methods. The fragment
 * asks for an options menu only to clear it, which hides items added elsewhere while help is open.
 */
package com.file.managerhd;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class HelpFragment extends Fragment {


    public HelpFragment() {
    }

    void sendFeedbackEmail() {

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type narrows the choice to apps that handle email messages.
        emailIntent.setType("message/rfc822");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.developer_email_id)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.query_email_sub));

        // The email intent is started only when some activity can handle it; otherwise the tap
        // does nothing and no message is shown.
        if (emailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(emailIntent);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(
                R.layout.fragment_help, container, false);
        TextView helpYouTubeUrl = rootView.findViewById(R.id.helpYouTubeUrl);
        Button btnHelpYouTubeUrl = rootView.findViewById(R.id.btnHelpYouTubeUrl);
        Button btnHelpEmail = rootView.findViewById(R.id.btnHelpEmail);
        TextView helpEmail = rootView.findViewById(R.id.helpEmail);
        setHasOptionsMenu(true);
        helpYouTubeUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYouTubeVideo();
            }
        });
        helpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });
        btnHelpYouTubeUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openYouTubeVideo();
            }
        });
        btnHelpEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFeedbackEmail();
            }
        });
        return rootView;
    }

    void openYouTubeVideo() {
        // Any exception from starting the viewer, such as ActivityNotFoundException when no app
        // can open the link, is caught and printed so the tap cannot crash the screen.
        try {
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=AATtmy0TGbE&t=2s"));
            startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
    }

}
