/*
 * Supplies an icon font to the Iconics library by mapping icon names to characters in a TTF file
 * bundled as an app asset. The nested Icon enum is the single source of names and characters.
 * getCharacters, getIcons and getIconCount all derive from Icon.values(). The character map and
 * the loaded Typeface are cached in static fields on first use, so every instance shares them.
 * Each Icon reaches this typeface through a lazily created shared instance, which lets the library
 * resolve a glyph from an icon alone.
 */
package com.mikepenz.ct_avatars_typeface_library;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

public class ct_avatars implements ITypeface {
    /**
     * Asset name only; getTypeface prefixes it with "fonts/", so the file must sit in the assets
     * fonts folder.
     */
    private static final String TTF_FILE = "ct-avatars-font-v2.ttf";

    /**
     * Static cache shared by all instances; it stays null until a load succeeds.
     */
    private static Typeface typeface = null;
    /**
     * Static name-to-character cache, built on the first getCharacters call and reused afterwards.
     */
    private static HashMap<String, Character> mChars = null;

    @Override
    public IIcon getIcon(String key) {
        // Enum.valueOf needs the exact constant name, such as "cta_smiley". An unknown key throws
        // IllegalArgumentException and a null key throws NullPointerException.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        // The map is filled in a local variable and assigned only when complete. Because enum
        // names are unique, it ends up with one entry per Icon constant.
        if (mChars == null) {
            HashMap<String, Character> aChar = new HashMap<String, Character>();
            for (Icon icon : Icon.values()) {
                aChar.put(icon.name(), icon.character);
            }
            mChars = aChar;
        }
        return mChars;
    }

    @Override
    public String getMappingPrefix() {
        // Every Icon constant name begins with "cta_", which is this prefix plus an underscore.
        return "cta";
    }

    @Override
    public String getFontName() {
        return "CT Avatars";
    }

    @Override
    public String getVersion() {
        return "2";
    }

    @Override
    public int getIconCount() {
        // This goes through getCharacters, so the map is built if it does not exist yet. The count
        // equals the number of Icon constants.
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        // A fresh list in declaration order is built on each call, so callers can change it
        // without touching the enum or the cached map.
        Collection<String> icons = new LinkedList<String>();
        for (Icon icon : Icon.values()) {
            icons.add(icon.name());
        }
        return icons;
    }

    @Override
    public String getAuthor() {
        return "Alex Sample";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        // The cache is filled only on success. If createFromAsset throws, for example because the
        // asset is missing, null is returned and nothing is cached, so the next call tries the
        // load again.
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + TTF_FILE);
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }

    /**
     * Each constant pairs a name with its glyph's character code in the font file. The character
     * is fixed at construction.
     */
    public enum Icon implements IIcon {
        cta_smiley('\ue900'),
        cta_satisfied('\ue813'),
        cta_happy('\ue901'),
        cta_happy_face('\ue420'),
        cta_very_satisfied('\ue815'),
        cta_tongue('\ue9e3'),
        cta_grin('\ue9e9'),
        cta_evil('\ue9ef'),
        cta_devil('\ue902'),
        cta_cool('\ue9eb'),
        cta_cooler('\ue903'),
        cta_boy('\ue87c'),
        cta_girl('\ue904'),
        cta_hipster('\ue9f9'),
        cta_child('\ueb41'),
        cta_baffled('\ue9f3'),
        cta_mood_bad('\ue7f3'),
        cta_very_dissatisfied('\ue814'),
        cta_person('\ue7fd'),
        cta_user('\ue905'),
        cta_user_female('\ue906'),
        cta_user_male('\ue907'),
        cta_person_outline('\ue7ff'),
        cta_user_line('\ue908'),
        cta_profile_male_offset('\ue040'),
        cta_profile_female_offset('\ue041'),
        cta_person_full('\ue909'),
        cta_account_box('\ue851'),
        cta_user_solid_square('\ue90a'),
        cta_account_circle('\ue853'),
        cta_user_solid_circle('\ue90b'),
        cta_user_circle_o('\uf2be'),
        cta_user_circle('\uf2bd'),
        cta_worker('\ue90c'),
        cta_walk('\ue536'),
        cta_run('\ue566'),
        cta_accessibility('\ue84e'),
        cta_child2('\uf1ae'),
        cta_wc('\ue63d'),
        cta_male('\uf183'),
        cta_female('\uf182'),
        cta_man('\ue9dc'),
        cta_man2('\ue90d'),
        cta_woman('\ue9dd'),
        cta_woman2('\ue90e'),
        cta_android('\ue859'),
        cta_adb('\ue60e'),
        cta_user_secret('\uf21b'),
        cta_pacman('\ue916'),
        cta_ghost('\ue90f'),
        cta_spaceinvaders('\ue910'),
        cta_droid_offset('\ue911'),
        cta_tux_offset('\ueabd'),
        cta_panda('\ue912'),
        cta_pig('\ue913'),
        cta_alien('\ue914'),
        cta_kitty('\ue915'),
        cta_cat('\ue917'),
        cta_skull2('\ue918'),
        cta_skull('\ue919'),
        cta_robot('\ue91a'),
        cta_prank('\ue91b'),
        cta_ninja('\ue91c'),
        cta_incognito('\ue91d'),
        cta_fawkes('\ue91e'),
        cta_favorite('\ue87d'),
        cta_heart3('\ue91f'),
        cta_heart('\ue920'),
        cta_heart_broken('\ue9db'),
        cta_favorite_border('\ue87e'),
        cta_heart2('\ue921'),
        cta_heart_outline('\ue922'),
        cta_heart4('\ue923'),
        cta_star('\ue838'),
        cta_star2('\ue924'),
        cta_star_border('\ue83a'),
        cta_star3('\ue925'),
        cta_stars('\ue8d0'),
        cta_tie('\ue926'),
        cta_black_tie_full('\uf27e'),
        cta_bow_tie('\ue927'),
        cta_medal('\ue928'),
        cta_badge('\ue929'),
        cta_badge2('\ue92a'),
        cta_badge3('\ue92b'),
        cta_security('\ue32a'),
        cta_shield('\ue92c'),
        cta_factory('\ue92d'),
        cta_bank('\uf19c'),
        cta_school('\ue80c'),
        cta_location_city('\ue7f1'),
        cta_home3('\ue88a'),
        cta_hospital('\uf0f8'),
        cta_medkit('\uf0fa'),
        cta_tooth('\ue92e'),
        cta_fitness_center('\ueb43'),
        cta_settings('\ue92f'),
        cta_restaurant('\ue56c'),
        cta_restaurant_menu('\ue561'),
        cta_drink('\ue930'),
        cta_local_pizza('\ue552'),
        cta_planet('\ue931'),
        cta_location_park('\ue932'),
        cta_tree('\uf1bb'),
        cta_local_florist('\ue545'),
        cta_local_airport('\ue53d'),
        cta_truck('\ue933'),
        cta_local_taxi('\ue559'),
        cta_directions_car('\ue531'),
        cta_airport_shuttle('\ueb3c'),
        cta_directions_bus('\ue530'),
        cta_error('\ue000'),
        cta_help('\ue887'),
        cta_info('\ue88e'),
        cta_error_outline('\ue001'),
        cta_help_outline('\ue8fd'),
        cta_info_outline('\ue88f'),
        cta_priority_high('\ue645'),
        cta_block('\ue14b'),
        cta_bug_report('\ue934'),
        cta_bug('\ue935'),
        cta_mine('\ue936'),
        cta_male_sign('\ue937'),
        cta_female_sign('\ue938'),
        cta_yin_yang('\ue939'),
        cta_peace('\ue93a'),
        cta_cannabis('\ue93b'),
        cta_leaf('\ue93c'),
        cta_rocket('\uf135'),
        cta_lamp('\ue93d'),
        cta_lollipop('\ue93e'),
        cta_heartbeat('\uf21e'),
        cta_support2('\ue93f'),
        cta_pill('\ue940'),
        cta_flash('\ue941'),
        cta_account_balance_wallet('\ue850'),
        cta_child_friendly('\ueb42'),
        cta_filter_vintage('\ue3e3'),
        cta_spa('\ueb4c'),
        cta_fingerprint('\ue942'),
        cta_duck('\ue943'),
        cta_bone('\ue944'),
        cta_pets('\ue945'),
        cta_ring_volume('\ue0d1');

        /**
         * One typeface is shared by all constants and created on the first getTypeface call.
         */
        private static ITypeface typeface = null;
        /**
         * Package-private so that getCharacters can read it directly instead of calling
         * getCharacter.
         */
        char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            // Wraps the name in braces, so cta_smiley becomes "{cta_smiley}", the braced token
            // form used in text.
            return "{" + name() + "}";
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public String getName() {
            // This returns the enum constant name unchanged, which is the same key getIcon and
            // getCharacters use.
            return name();
        }

        @Override
        public ITypeface getTypeface() {
            if (typeface == null) {
                // A new outer instance holds no per-instance state here, because its caches are
                // static and shared with every other ct_avatars instance.
                typeface = new ct_avatars();
            }
            return typeface;
        }
    }
}
