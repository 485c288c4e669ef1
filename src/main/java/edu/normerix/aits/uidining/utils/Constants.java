package edu.normerix.aits.uidining.utils;

import edu.normerix.aits.uidining.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preference keys of the food and location filters and the icons of traits and dining options.
 */
public final class Constants {

    /**
     * Food filter keys. The first five keep only items with the trait (off by default); from
     * index 5 on, unchecking one hides items with the trait (on by default).
     */
    public static final String[] FILTER_PREFERENCES = {
            "filter_vegan", "filter_vegetarian", "filter_halal", "filter_kosher",
            "filter_gluten_free", "filter_spicy", "filter_milk", "filter_eggs", "filter_fish",
            "filter_shellfish", "filter_peanuts", "filter_tree_nuts", "filter_wheat", "filter_soy",
            "filter_gluten", "filter_pork"};

    /**
     * The trait texts as the dining service writes them, by the index of FILTER_PREFERENCES.
     */
    public static final List<String> FILTER_PREFERENCE_VALUES = Arrays.asList(
            "Vegan", "Vegetarian", "Halal", "Kosher", "Gluten-Free", "Spicy", "Milk", "Eggs",
            "Fish", "Shellfish", "Peanuts", "Tree Nuts", "Wheat", "Soy", "Gluten", "Pork");

    public static final Map<String, Integer> TRAIT_ICONS = new HashMap<String, Integer>();

    /**
     * Location filter keys, one per dining option, in the order the locations list shows them.
     */
    public static final String[] LOCATION_FILTER_PREFERENCES = {
            "location_ignite", "location_busey_evans", "location_busey_beanery",
            "location_oodles", "location_far_dining_hall", "location_cracked_egg_cafe",
            "location_far_out_pizza", "location_soul_ingredient",
            "location_ikenberry_dining_hall", "location_fifty_seven_north",
            "location_better_burger", "location_caffeinator", "location_neo_soul",
            "location_blue41", "location_cocina_mexicana", "location_orange_on_green",
            "location_taste_of_asia", "location_chomps", "location_lincoln_allen_dining_hall",
            "location_dish", "location_field_of_greens", "location_kosher_kitchen",
            "location_par_dining_hall", "location_urbana_south_market"};

    private static final int[] LOCATION_IDS = {26, 4, 11, 19, 6, 8, 22, 16, 1, 7, 20, 9, 21, 27,
            10, 28, 17, 18, 5, 24, 12, 23, 2, 14};

    private static final int[] LOCATION_DRAWABLES = {R.drawable.twentysix, R.drawable.four,
            R.drawable.eleven, R.drawable.nineteen, R.drawable.six, R.drawable.eight,
            R.drawable.twentytwo, R.drawable.sixteen, R.drawable.one, R.drawable.seven,
            R.drawable.twenty, R.drawable.nine, R.drawable.twentyone, R.drawable.twentyseven,
            R.drawable.ten, R.drawable.twentyeight, R.drawable.seventeen, R.drawable.eighteen,
            R.drawable.five, R.drawable.dish, R.drawable.twelve, R.drawable.twentythree,
            R.drawable.two, R.drawable.fourteen};

    /** Location filter key to its DiningOptionID. */
    public static final Map<String, Integer> LOCATIONS = new HashMap<String, Integer>();

    /** DiningOptionID to the option's icon. */
    public static final Map<Integer, Integer> LOCATION_ICONS = new HashMap<Integer, Integer>();

    static {
        int[] traitIcons = {R.drawable.trait_vegan, R.drawable.trait_vegetarian,
                R.drawable.trait_halal, R.drawable.trait_kosher, R.drawable.trait_gluten_free,
                R.drawable.trait_spicy, R.drawable.trait_milk, R.drawable.trait_eggs,
                R.drawable.trait_fish, R.drawable.trait_shellfish, R.drawable.trait_peanuts,
                R.drawable.trait_tree_nuts, R.drawable.trait_wheat, R.drawable.trait_soy,
                R.drawable.trait_gluten, R.drawable.trait_pork};
        for (int i = 0; i < traitIcons.length; i++) {
            TRAIT_ICONS.put(FILTER_PREFERENCE_VALUES.get(i), traitIcons[i]);
        }
        for (int i = 0; i < LOCATION_IDS.length; i++) {
            LOCATIONS.put(LOCATION_FILTER_PREFERENCES[i], LOCATION_IDS[i]);
            LOCATION_ICONS.put(LOCATION_IDS[i], LOCATION_DRAWABLES[i]);
        }
        // Option 3 (ISR Dining Hall) is in DiningDB but not the locations list; search rows show it
        LOCATION_ICONS.put(3, R.drawable.three);
    }

    private Constants() {
    }
}
