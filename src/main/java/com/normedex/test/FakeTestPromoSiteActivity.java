/*
 * Shows the promo-site layout and wraps its background view in an RcuStatusPanel, then hides the
 * panel's remote-control, info and voice-search parts.
 */
package com.normedex.test;

import android.os.Bundle;
import android.view.View;

import com.js.litv.home.R;
import com.normedex.lib.view.RcuStatusPanel;

import display.DisplayActivity;

public class FakeTestPromoSiteActivity extends DisplayActivity {

    private RcuStatusPanel backgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_site);

        setupBackground();
    }

    private void setupBackground() {
        // The panel wraps the existing litv_bg view, so this must run after setContentView;
        // otherwise findViewById returns null.
        backgroundView = new RcuStatusPanel(this, findViewById(R.id.litv_bg));
        backgroundView.setRcuVisibility(View.INVISIBLE);
        backgroundView.setInfoVisibility(View.INVISIBLE);
        backgroundView.getVoiceSearchView().setVisibility(View.INVISIBLE);
    }
}
