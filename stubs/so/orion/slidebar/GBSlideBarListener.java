/*
 * Stand-in for so.orion.slidebar.GBSlideBarListener (GBSlideBar): hears the stop the user picks.
 */
package so.orion.slidebar;

public interface GBSlideBarListener {

    void onPositionSelected(int position);
}
