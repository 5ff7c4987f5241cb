/*
 * An empty final class that declares no fields, methods or constructors.
 */
package org.garvivo.android.rururorobattery;

public final class EmptyHolderFour {
}
