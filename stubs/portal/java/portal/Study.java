/*
 * Stand-in for the school portal's study material paths (subject/*, elearningContentsWs/*): part of the portal stand-in, see Portal.
 */
package portal;

final class Study {

    Study(Portal portal) {
    }
}
