/*
 * Holds animation settings that are read from and written to a JsonBundle through the static
 * PACKER. init fills each field from the bundle, falling back to a default when a key is absent.
 * Repeat mode, interpolator and duration stay as strings, and resourceMap pairs such names with
 * Animation constants and platform resource ids. Subclasses extend init and supply their own
 * packer and tag.
 */
package com.weltaza.astrq.gui.anim;

import android.view.animation.Animation;

import com.google.common.collect.ImmutableMap;
import com.weltaza.astrq.json.JsonBundle;
import com.weltaza.astrq.json.Packable;
import com.weltaza.astrq.json.Packer;

public class Animateable implements Packable {

    /**
     * infinite, restart and reverse map to Animation constants; the interpolator and fade or slide
     * names map to android.R.anim resource ids; short, medium and long map to android.R.integer
     * resource ids, not to millisecond counts.
     */
    static ImmutableMap<String, Integer> resourceMap = new ImmutableMap.Builder<String, Integer>()
            .put("infinite", Animation.INFINITE)
            .put("restart", Animation.RESTART)
            .put("reverse", Animation.REVERSE)
            .put("bounce_interpolator", android.R.anim.bounce_interpolator)
            .put("accelerate_decelerate_interpolator", android.R.anim.accelerate_decelerate_interpolator)
            .put("accelerate_interpolator", android.R.anim.accelerate_interpolator)
            .put("anticipate_interpolator", android.R.anim.anticipate_interpolator)
            .put("anticipate_overshoot_interpolator", android.R.anim.anticipate_overshoot_interpolator)
            .put("cycle_interpolator", android.R.anim.cycle_interpolator)
            .put("decelerate_interpolator", android.R.anim.decelerate_interpolator)
            .put("fade_in", android.R.anim.fade_in)
            .put("fade_out", android.R.anim.fade_out)
            .put("linear_interpolator", android.R.anim.linear_interpolator)
            .put("overshoot_interpolator", android.R.anim.overshoot_interpolator)
            .put("slide_in_left", android.R.anim.slide_in_left)
            .put("slide_out_right", android.R.anim.slide_out_right)
            .put("short", android.R.integer.config_shortAnimTime)
            .put("medium", android.R.integer.config_mediumAnimTime)
            .put("long", android.R.integer.config_longAnimTime)
            .build();

    /**
     * Raw Packer type, so toBundle casts its argument to Animateable. unpack builds a new instance
     * and fills it through init, so the defaults there apply to any missing key.
     */
    public static final Packer<Animateable> PACKER = new Packer() {

        @Override
        public JsonBundle toBundle(Packable src) {
            return pack((Animateable) src);
        }

        @Override
        public Packable fromBundle(JsonBundle bundle) {
            return unpack(bundle);
        }

        public JsonBundle pack(Animateable src) {

            JsonBundle result = new JsonBundle();

            result.putString("type", src.type);
            result.putString("repeat_count", src.repeatCount);
            result.putString("repeat_mode", src.repeatMode);
            result.putString("interpolator_type", src.interpolatorType);
            result.putBoolean("fill_enabled", src.fillEnabled);
            result.putBoolean("fill_before", src.fillBefore);
            result.putBoolean("fill_after", src.fillAfter);
            result.putString("duration", src.duration);
            // Stored as a number, unlike duration, which stays a name string.
            result.putNumber("start_offset", src.startOffset);

            result.putNumber("from_x", src.fromX);
            result.putNumber("from_y", src.fromY);
            result.putNumber("to_x", src.toX);
            result.putNumber("to_y", src.toY);
            result.putNumber("pivot_x", src.pivotX);
            result.putNumber("pivot_y", src.pivotY);

            return result;
        }

        public Animateable unpack(JsonBundle src) {

            Animateable result = new Animateable();
            result.init(src);

            return result;
        }
    };

    String type;

    String repeatCount;
    String repeatMode;
    String interpolatorType;

    boolean fillEnabled;
    boolean fillBefore;
    boolean fillAfter;

    String duration;
    long startOffset;

    float fromX;
    float toX;
    float fromY;
    float toY;
    /**
     * Pivot values default to 0 both here and in init.
     */
    float pivotX = 0f;
    float pivotY = 0f;

    /**
     * Package-private constructor; outside the package, instances come from PACKER.
     */
    Animateable() {
    }

    void init(JsonBundle src) {

        type = src.getString("type", null);

        // The defaults restart and medium are keys of resourceMap; the repeat-count default 1 is
        // not a key there.
        repeatCount = src.getString("repeat_count", "1");
        repeatMode = src.getString("repeat_mode", "restart");
        interpolatorType = src.getString("interpolator_type", null);
        fillEnabled = src.getBoolean("fill_enabled", false);
        fillBefore = src.getBoolean("fill_before", false);
        fillAfter = src.getBoolean("fill_after", false);
        duration = src.getString("duration", "medium");
        // The default is an Integer, widened with longValue; every position and pivot defaults to
        // 0f.
        startOffset = src.getNumber("start_offset", Integer.valueOf(0)).longValue();

        fromX = src.getNumber("from_x", Float.valueOf(0f)).floatValue();
        toX = src.getNumber("to_x", Float.valueOf(0f)).floatValue();
        fromY = src.getNumber("from_y", Float.valueOf(0f)).floatValue();
        toY = src.getNumber("to_y", Float.valueOf(0f)).floatValue();
        pivotX = src.getNumber("pivot_x", Float.valueOf(0f)).floatValue();
        pivotY = src.getNumber("pivot_y", Float.valueOf(0f)).floatValue();
    }

    @Override
    public String getTag() {
        // Same tag string as the class name; AnimateableSet overrides it with its own.
        return "Animateable";
    }
}
