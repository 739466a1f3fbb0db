// Stand-in for jp.wasabeef:recyclerview-animators' LandingAnimator (the served 1.1.0 lacks methods that
// recyclerview-v7 28 calls): the platform's default item animations.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class LandingAnimator extends DefaultItemAnimator {
}
