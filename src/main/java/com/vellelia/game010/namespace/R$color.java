/*
 * Empty holder class whose private constructor rules out any instances.
 */
package com.vellelia.game010.namespace;

public final class R$color {
    private R$color() {}
}
