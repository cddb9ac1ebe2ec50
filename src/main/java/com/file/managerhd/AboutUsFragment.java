/*
 * Builds the about screen: it inflates its layout, shows the version label followed by the
 * installed package's versionName, and opens PrivacyPolicyFragment when the privacy-policy text is
 * tapped. It registers for the options menu only to clear it, so this screen adds no menu items of
 * its own.
 */
package com.file.managerhd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AboutUsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.appVer);
        TextView privacyPolicy = (TextView) rootView.findViewById(R.id.privacyPolicy);
        // Needed so that onCreateOptionsMenu below is called for this fragment at all.
        setHasOptionsMenu(true);
        String ver = "";

        // If the package lookup throws, ver stays empty and the label still shows, ending in a
        // trailing space.
        try {
            ver = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv.setText(getString(R.string.about_app_ver) + " " + ver);

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PrivacyPolicyFragment.class);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing after the super call removes whatever items the menu already held while this
        // fragment is shown.
        menu.clear();
    }
}
