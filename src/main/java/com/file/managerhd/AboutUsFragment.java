package com.file.managerhd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.k;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Screen showing the app's version name and a link that opens the privacy policy.
 */
public class AboutUsFragment extends k {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        TextView tv = (TextView) rootView.findViewById(R.id.appVer);
        TextView privacyPolicy = (TextView) rootView.findViewById(R.id.privacyPolicy);
        d(true);
        // Stays empty if the package lookup fails, so the label then shows only the prefix text.
        String ver = "";

        try {
            ver = i().getPackageManager().getPackageInfo(i().getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        tv.setText(a(R.string.about_app_ver) + " " + ver);

        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(i(), PrivacyPolicyFragment.class);
                AboutUsFragment.this.a(intent);
            }
        });
        return rootView;
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu,inflater);
        // Clearing the menu hides any options contributed by the hosting activity while this
        // screen is shown.
        menu.clear();
    }

    @Override
    public void t() {
        super.t();
    }
}
