/*
 * Stand-in for the school portal's homework paths (homework/*): part of the portal stand-in, see Portal.
 */
package portal;

final class Homework {

    Homework(Portal portal) {
    }
}
