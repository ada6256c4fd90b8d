/*
 * Declares an empty final class with no fields or methods.
 */
package org.alrerio.renotify;

public final class AttrIds
{
}
