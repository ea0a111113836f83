/*
 * Bundles the four animator resource ids a fragment transition uses as immutable values: entering,
 * exiting, and the reverse pair used when popping back. Shared presets cover sideways slides,
 * delayed slides and an overlay coming up from the bottom.
 */
package com.brasalix.animation;

import com.brasalix.R;

/**
 * Holder for the set of animation identifiers to be used when transitioning fragments.
 */
public class FragmentAnimation {

    // Animations in various directions for use in push/pop transitions

    public static final FragmentAnimation SLIDE_WEST = new FragmentAnimation(
            R.animator.fragment_in_west,
            R.animator.fragment_out_west,
            R.animator.fragment_in_east,
            R.animator.fragment_out_east);

    /**
     * The same directions as SLIDE_WEST, using the delayed variant of each animator.
     */
    public static final FragmentAnimation SLIDE_WEST_DELAY = new FragmentAnimation(
            R.animator.fragment_in_west_delayed,
            R.animator.fragment_out_west_delayed,
            R.animator.fragment_in_east_delayed,
            R.animator.fragment_out_east_delayed);

    /**
     * Same as SLIDE_WEST except that the entering fragment uses fragment_nothing in place of the
     * west slide-in.
     */
    public static final FragmentAnimation SLIDE_WEST_FIRST = new FragmentAnimation(
            R.animator.fragment_nothing,
            R.animator.fragment_out_west,
            R.animator.fragment_in_east,
            R.animator.fragment_out_east);

    /**
     * Same as SLIDE_WEST except that the exiting fragment uses fragment_nothing.
     */
    public static final FragmentAnimation SLIDE_WEST_LAST = new FragmentAnimation(
            R.animator.fragment_in_west,
            R.animator.fragment_nothing,
            R.animator.fragment_in_east,
            R.animator.fragment_out_east);
    /**
     * Only the new fragment moves, in from the south on push and out to the north on pop; the
     * fragment underneath uses fragment_nothing both ways.
     */
    public static final FragmentAnimation SLIDE_OVER_SOUTH = new FragmentAnimation(
            R.animator.fragment_in_south,
            R.animator.fragment_nothing,
            R.animator.fragment_nothing,
            R.animator.fragment_out_north);

    //Defines whether fragment animations should be replaced with a standard alpha transition
    public static boolean overrideAnimations = false;

    /**
     * enter and exit serve the forward transition; popEnter and popExit serve the reverse one when
     * the back stack is popped.
     */
    public final int enter;
    public final int exit;
    public final int popEnter;
    public final int popExit;

    public FragmentAnimation(int enter, int exit, int popEnter, int popExit) {
        this.enter = enter;
        this.exit = exit;
        this.popEnter = popEnter;
        this.popExit = popExit;
    }
}
