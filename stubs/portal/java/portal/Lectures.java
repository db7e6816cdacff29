/*
 * Stand-in for the school portal's live lecture paths (lecture/*): part of the portal stand-in, see Portal.
 */
package portal;

final class Lectures {

    Lectures(Portal portal) {
    }
}
