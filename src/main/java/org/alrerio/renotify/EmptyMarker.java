/*
 * Declares an empty package-private class with no members at all.
 */
package org.alrerio.renotify;

class EmptyMarker
{
}
