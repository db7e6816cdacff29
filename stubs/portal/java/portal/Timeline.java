/*
 * Stand-in for the school portal's timeline paths (timeline/*): part of the portal stand-in, see Portal.
 */
package portal;

final class Timeline {

    Timeline(Portal portal) {
    }
}
