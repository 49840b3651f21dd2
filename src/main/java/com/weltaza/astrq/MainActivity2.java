package com.weltaza.astrq;

import unnamed.HostActivity;

/**
 * The main screen. Job notifications open it.
 */
public class MainActivity2 extends HostActivity {
}
