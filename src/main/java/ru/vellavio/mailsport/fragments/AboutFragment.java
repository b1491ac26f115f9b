package ru.vellavio.mailsport.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;

import ru.vellavio.mailsport.InfoAbout;
import ru.pelraro.sport.R;

/**
 * "About" page of the main pager: application version and copyright, a link to the page about the
 * company, and feedback by e-mail with the application, system and device in the letter.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    /**
     * No arguments are set, since onCreateView reads everything it shows from resources, the
     * package and the clock.
     */
    public static AboutFragment newInstance() {
        AboutFragment frag = new AboutFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about, container, false);
        ((TextView) view.findViewById(R.id.version)).setText(getString(R.string.app_version_in_about,
                getVersionName(getActivity())));
        ((TextView) view.findViewById(R.id.copyright)).setText(getString(R.string.app_copyright_in_about,
                Calendar.getInstance().get(Calendar.YEAR)));
        view.findViewById(R.id.us).setOnClickListener(this);
        view.findViewById(R.id.feedback).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.us:
            startActivity(new Intent(getActivity(), InfoAbout.class));
            break;
        case R.id.feedback:
            sendFeedback();
            break;
        default:
            break;
        }
    }

    private void sendFeedback() {
        Context c = getActivity();
        StringBuilder info = new StringBuilder();
        // The body starts with two blank lines, so the device details sit below the text the user
        // types.
        info.append("\n\n").append(getString(R.string.app_info)).append('\n');
        info.append(getString(R.string.app_info_app, getString(R.string.app_name), getVersionName(c))).append('\n');
        info.append(getString(R.string.app_info_os, Build.VERSION.RELEASE)).append('\n');
        info.append(getString(R.string.app_info_device, Build.MANUFACTURER, Build.MODEL)).append('\n');

        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle e-mail.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, info.toString());
        // When no app can take the letter, the exception is swallowed and nothing happens.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.feedback)));
        } catch (ActivityNotFoundException e) {
        }
    }

    private static String getVersionName(Context c) {
        try {
            // A null versionName and an unknown package both give an empty string, so the format
            // strings never receive null.
            String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
