/*
 * Animateable subtype that adds a JSON array of child entries and a share-interpolator flag, with
 * its own PACKER and tag. Its init runs the parent's init first, so the base fields are read from
 * the same bundle as the two new keys.
 */
package com.weltaza.astrq.gui.anim;

import com.weltaza.astrq.json.JsonArray;
import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

public class AnimateableSet extends Animateable {

    public static final Packer<AnimateableSet> PACKER = new Packer() {

        @Override
        public JsonBundle toBundle(Packable src) {
            return pack((AnimateableSet) src);
        }

        @Override
        public Packable fromBundle(JsonBundle bundle) {
            return unpack(bundle);
        }

        public JsonBundle pack(AnimateableSet src) {

            JsonBundle result = new JsonBundle();

            result.putArray("animateables", src.animateables);
            // The key is share_interpolators in both pack and init, so the two must change
            // together.
            result.putBoolean("share_interpolators", src.shareInterpolator);

            return result;
        }

        public AnimateableSet unpack(JsonBundle src) {

            AnimateableSet result = new AnimateableSet();
            result.init(src);

            return result;
        }
    };

    JsonArray animateables = null;

    boolean shareInterpolator = false;

    /**
     * Private constructor; only this class's PACKER creates instances.
     */
    private AnimateableSet() {
    }

    @Override
    void init(JsonBundle src) {

        super.init(src);

        // Stays null when the bundle has no animateables key.
        animateables = src.getArray("animateables", (JsonArray)null);
        shareInterpolator = src.getBoolean("share_interpolators", false);
    }

    @Override
    public String getTag() {
        return "AnimateableSet";
    }
}
