package com.welmerex.gaea.client.html.activity;

import com.welmerex.gaea.client.base.GaeaMain;

/** Stand-in for the host's welcome screen: it opens the launcher. */
public class WelcomActivity extends GaeaMain {
}
